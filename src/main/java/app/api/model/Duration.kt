/*
 * Gson-mapped average and total durations, both kept as nullable strings.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Duration(
    @SerializedName("average")
    val average: String? = "",
    @SerializedName("total")
    val total: String? = ""
)
