/*
 * Describes one subtitle track from JSON: its file, language, embed flag and integer shift.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Subtitle (
    @SerializedName("embed")
    val embed: Boolean,
    @SerializedName("file")
    val file: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("shift")
    val shift: Int
)
