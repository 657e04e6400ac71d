/*
 * Gson-mapped playable file variant holding its file string, codec, quality label and quality id,
 * and a frame size read from the short keys w and h.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class MediaFile(
    @SerializedName("codec")
    val codec: String,
    @SerializedName("file")
    val file: String,
    @SerializedName("h")
    val height: Int,
    @SerializedName("quality")
    val quality: String,
    @SerializedName("quality_id")
    val qualityId: Int,
    @SerializedName("w")
    val width: Int
)
