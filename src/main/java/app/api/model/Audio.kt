/*
 * Gson-mapped audio track giving codec, channel count, language, id and index, with optional
 * author and type.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers that omit author or type get zero-id placeholders.
 */
data class Audio(
        @SerializedName("author") val author: Author? = Author(0, "", ""),
        @SerializedName("channels") val channels: Int,
        @SerializedName("codec") val codec: String,
        @SerializedName("id") val id: Int,
        @SerializedName("index") val index: Int,
        @SerializedName("lang") val lang: String,
        @SerializedName("type") val type: Type? = Type(0, "",""),
                  )
