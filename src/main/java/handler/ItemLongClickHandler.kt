package handler

import app.api.model.HistoryEntry

/**
 * Holds what a long click on a history row does with the row's entry (null for a placeholder row).
 */
class ItemLongClickHandler(val callback: (HistoryEntry?) -> Unit)
