/*
 * Gson-mapped reply holding a page of history entries and its pagination.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class ApiResponse(
    @SerializedName("history")
    val history: List<HistoryEntry>?,
    @SerializedName("pagination")
    val pagination: Pagination?
)
