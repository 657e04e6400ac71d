/*
 * The states an ActionResult can report; LOADING covers an action still in progress.
 */
package resource

enum class ResultStatus {
    SUCCESS,
    ERROR,
    LOADING
}
