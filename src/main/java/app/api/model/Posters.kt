/*
 * Holds poster strings in four sizes; absent JSON keys keep the empty-string defaults, while
 * explicit nulls stay null.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Posters(
    @SerializedName("big")
    val big: String? = "",
    @SerializedName("medium")
    val medium: String? = "",
    @SerializedName("small")
    val small: String? = "",
    @SerializedName("wide")
    val wide: String? = ""
)
