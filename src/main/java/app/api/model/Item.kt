/*
 * Holds one item record as Gson decodes it from JSON. Each property is bound to the key given in
 * its SerializedName annotation, so a Kotlin name such as createdAt reads the wire key created_at.
 * Nested data is held in Country, Genre, Duration, Posters, Tracklist and Trailer values.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * This class has no no-argument constructor, so unless an instance creator is registered, Gson
 * builds it without running the constructor. The defaults (0, "", Trailer("",0,"")) then apply
 * only when it is constructed in Kotlin code; a key missing from the JSON leaves its property
 * null, 0 or false, even where the type is non-null.
 */
data class Item(
    @SerializedName("ac3") val ac3: Int,
    @SerializedName("advert") val advert: Boolean,
    @SerializedName("cast") val cast: String,
    @SerializedName("comments") val comments: Int,
    @SerializedName("countries") val countries: List<Country>,
    @SerializedName("created_at") val createdAt: Int,
    @SerializedName("director") val director: String,
    @SerializedName("duration") val duration: Duration,
    @SerializedName("finished") val finished: Boolean,
    @SerializedName("genres") val genres: List<Genre>,
    @SerializedName("id") val id: Int,
    @SerializedName("imdb") val imdb: Int? = 0,
    @SerializedName("imdb_rating") val imdbRating: String? = "",
    @SerializedName("imdb_votes") val imdbVotes: Int? = 0,
    @SerializedName("in_watchlist") val inWatchlist: Boolean,
    @SerializedName("kinopoisk") val kinopoisk: Int? = 0,
    @SerializedName("kinopoisk_rating") val kinopoiskRating: String? = "",
    @SerializedName("kinopoisk_votes") val kinopoiskVotes: Int? = 0,
    @SerializedName("langs") val langs: Int,
    @SerializedName("plot") val plot: String,
    @SerializedName("poor_quality") val poorQuality: Boolean,
    @SerializedName("posters") val posters: Posters,
    @SerializedName("quality") val quality: Int? = 0,
    @SerializedName("rating") val rating: Int,
    @SerializedName("rating_percentage") val ratingPercentage: String,
    @SerializedName("rating_votes") val ratingVotes: String,
    @SerializedName("subscribed") val subscribed: Boolean,
    @SerializedName("subtype") val subtype: String,
    @SerializedName("title") val title: String,
    @SerializedName("tracklist") val tracklist: List<Tracklist>,
    @SerializedName("trailer") val trailer: Trailer? = Trailer("",0,""),
    @SerializedName("type") val type: String,
    @SerializedName("updated_at") val updatedAt: Int? = 0,
    @SerializedName("views") val views: Int,
    @SerializedName("voice") val voice: String? = "",
    @SerializedName("year") val year: Int
)
