/*
 * Holds one JSON trailer entry with a numeric id and file and url strings.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Trailer (
    @SerializedName("file")
    val file: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("url")
    val url: String
)
