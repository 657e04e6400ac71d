/*
 * Carries the paging counters of a JSON list response, mapped by Gson to the keys shown.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Pagination (
    @SerializedName("current")
    val current: Int,
    @SerializedName("perpage")
    val perpage: Int,
    @SerializedName("total")
    val total: Int,
    @SerializedName("total_items")
    val total_items: Int
)
