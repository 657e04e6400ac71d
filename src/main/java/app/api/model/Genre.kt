/*
 * Gson-mapped genre pairing a numeric id with its display title.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Genre(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String
)
