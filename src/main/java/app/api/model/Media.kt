/*
 * Holds one media entry that Gson builds from JSON by the @SerializedName keys; audios, files and
 * subtitles nest as lists of their own model types, and the other fields are plain numbers or
 * strings.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Media (
    @SerializedName("ac3")
    val ac3: Int,
    @SerializedName("audios")
    val audios: List<Audio>,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("files")
    val files: List<MediaFile>,
    @SerializedName("id")
    val id: Int,
    @SerializedName("number")
    val number: Int,
    @SerializedName("snumber")
    val snumber: Int,
    @SerializedName("subtitles")
    val subtitles: List<Subtitle>,
    @SerializedName("thumbnail")
    val thumbnail: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("tracks")
    val tracks: Int
)
