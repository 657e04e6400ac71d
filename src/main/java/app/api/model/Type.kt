/*
 * Maps a JSON type entry to a numeric id with full and short titles.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Type(
    @SerializedName("id")
    val id: Int,
    @SerializedName("short_title")
    val short_title: String,
    @SerializedName("title")
    val title: String
)
