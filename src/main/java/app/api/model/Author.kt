/*
 * Gson-mapped author record with an id, a full title and an optional short title.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Author(
    @SerializedName("id")
    val id: Int,
    @SerializedName("short_title")
    val shortTitle: String? = "",
    @SerializedName("title")
    val title: String
)
