/*
 * Holds one JSON track entry: artists and title strings plus a url.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Tracklist (
    @SerializedName("artists")
    val artists: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("url")
    val url: String
)
