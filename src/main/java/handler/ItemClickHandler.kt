package handler

import app.api.model.HistoryEntry

/**
 * Holds what a click on a history row does with the row's entry (null for a placeholder row).
 */
class ItemClickHandler(val callback: (HistoryEntry?) -> Unit)
