/*
 * Gson-mapped history record linking an item and its media with a counter, first-seen, last-seen
 * and time values, and a deleted flag.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers that omit deleted get false.
 */
data class HistoryEntry(
    @SerializedName("counter")
    val counter: Int,
    @SerializedName("first_seen")
    val firstSeen: Int,
    @SerializedName("item")
    val item: Item,
    @SerializedName("last_seen")
    val lastSeen: Int,
    @SerializedName("media")
    val media: Media,
    @SerializedName("time")
    val time: Int,
    @SerializedName("deleted")
    val deleted: Boolean = false
)
