package resource

/**
 * Outcome of a user action on a screen: its status, the data on success and the message on error.
 */
data class ActionResult<T>(val status: ResultStatus, val data: T?, val message: String?)
