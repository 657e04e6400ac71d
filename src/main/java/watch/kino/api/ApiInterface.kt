/*
 * Declares the server's v1 HTTP endpoints as a Retrofit service, covering device settings,
 * catalogue listing and search, watch progress, bookmarks, history, collections and voting.
 * Retrofit builds each request from the method's annotations, placing parameters into the path,
 * the query string or a form body. The return type decides how a caller runs the request: Call is
 * run explicitly, Observable or Single joins an RxJava chain, and suspend functions returning
 * Response run inside a coroutine. Several endpoints are declared more than once with different
 * parameter sets, so one URL can be sent with or without some fields.
 */
package watch.kino.api

import app.api.model.ApiResponse as WatchListData
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url
import watch.kino.model.TrackListResponse as BookmarkFoldersResponse
import watch.kino.model.FolderResponse2 as BookmarkListResponse
import watch.kino.model.CollectionResponse
import watch.kino.model.CommentsResponse
import watch.kino.model.CountryList
import watch.kino.model.DeviceInfo2
import watch.kino.model.DeviceResponse
import watch.kino.model.FolderResponse
import watch.kino.model.ItemListResponse
import watch.kino.model.ItemResponse
import watch.kino.model.ListResponse
import watch.kino.model.MediaListResponse
import watch.kino.model.PagedResponse
import watch.kino.model.ItemsResponse as SubtitlesResponse
import watch.kino.model.TrailerResponse
import watch.kino.model.ChannelsResponse as TvListResponse
import watch.kino.model.UserResponse
import watch.kino.model.VoteSummary
import watch.kino.model.WatchStatusResponse
import watch.kino.model.WatchingFlagResponse

@JvmSuppressWildcards
interface ApiInterface {

    // App general settings
    @GET("v1/device/info")
    fun getDeviceSettings(): Observable<DeviceResponse>

    /**
     * Same request as getDeviceSettings, but as a Single that emits one response or one error, for
     * callers that expect exactly one result.
     */
    @GET("v1/device/info")
    fun getDeviceSettingsSingle(): Single<DeviceResponse>

    // Authorization
    @POST("v1/device/unlink")
    fun unlink(): Call<Void>

    // Notify server about device info change
    @FormUrlEncoded
    @POST("v1/device/notify")
    fun updateDeviceInfo(
        @Field("title") title: String,
        @Field("hardware") hardware: String,
        @Field("software") software: String,
    ): Call<Void>

    // Update settings
    @FormUrlEncoded
    @POST("v1/device/{id}/settings")
    fun updateSettings(
        @Path("id") id: Int,
        @Field("supportSsl") supportSsl: Int,
        @Field("supportHevc") supportHevc: Int,
        @Field("supportHdr") supportHdr: Int,
        @Field("support4k") support4k: Int,
        @Field("mixedPlaylist") mixedPlaylist: Int,
        @Field("streamingType") streamingType: Int,
        @Field("serverLocation") serverLocation: Int,
    ): Observable<DeviceResponse>

    // Genres
    @GET("v1/genres")
    fun getGenres(): Call<ItemListResponse>

    // Countries
    @GET("v1/countries")
    fun getCountries(): Call<CountryList>

    // Item details
    @GET("v1/items/{id}")
    fun getItemDetails(@Path("id") id: Int): Call<ItemResponse>

    // Toggle item status
    @GET("v1/watching/toggle")
    fun toggleWatchingInfo(@Query("id") id: Int, @Query("status") status: Int): Call<WatchStatusResponse>

    /** Flips the watched state of the whole item. */
    @GET("v1/watching/toggle")
    fun toggleWatchingInfo(@Query("id") id: Int): Call<WatchStatusResponse>

    /**
     * The toggle endpoint is told apart only by which query parameters are present; this overload
     * sends id, video and an explicit status.
     */
    @GET("v1/watching/toggle")
    fun toggleWatchingInfoVideo(
        @Query("id") id: Int,
        @Query("video") video: Int,
        @Query("status") status: Int,
    ): Call<WatchStatusResponse>

    /**
     * Sends only id and video, leaving status out of the query string.
     */
    @GET("v1/watching/toggle")
    fun toggleWatchingInfoVideo(@Query("id") id: Int, @Query("video") video: Int): Call<WatchStatusResponse>

    /**
     * Season-level toggle for a series with an explicit status.
     */
    @GET("v1/watching/toggle")
    fun toggleWatchingInfoSerial(
        @Query("id") id: Int,
        @Query("season") season: Int,
        @Query("status") status: Int,
    ): Call<WatchStatusResponse>

    /**
     * Season-level toggle that leaves status out of the query string.
     */
    @GET("v1/watching/toggle")
    fun toggleWatchingInfoSerialSeason(@Query("id") id: Int, @Query("season") season: Int): Call<WatchStatusResponse>

    /**
     * Episode-level toggle: id, season and video identify one episode, and no status is sent.
     */
    @GET("v1/watching/toggle")
    fun toggleWatchingInfoSerialVideo(
        @Query("id") id: Int,
        @Query("season") season: Int,
        @Query("video") video: Int,
    ): Call<WatchStatusResponse>

    /**
     * Same episode-level toggle as above with an explicit status; Kotlin chooses between the two
     * overloads by argument count.
     */
    @GET("v1/watching/toggle")
    fun toggleWatchingInfoSerialVideo(
        @Query("id") id: Int,
        @Query("season") season: Int,
        @Query("video") video: Int,
        @Query("status") status: Int,
    ): Call<WatchStatusResponse>

    // Set watching status
    @GET("v1/watching/marktime")
    fun setWatchingInfo(@Query("id") id: Int, @Query("video") video: Int, @Query("time") time: Int): Call<WatchStatusResponse>

    /**
     * Series form of setWatchingInfo: season is sent between id and video so the server can locate
     * the episode before recording time.
     */
    @GET("v1/watching/marktime")
    fun setWatchingInfoSerial(
        @Query("id") id: Int,
        @Query("season") season: Int,
        @Query("video") video: Int,
        @Query("time") time: Int,
    ): Call<WatchStatusResponse>

    /**
     * Takes no parameters, so the same subtitle list is requested every time.
     */
    @GET("v1/subtitles")
    fun getSubtitles(): Call<SubtitlesResponse>

    // Download file
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    @GET
    fun downloadTextFile(@Url url: String): Call<ResponseBody>

    // Watch history
    @GET("v1/watching/{type}")
    fun getHistory(@Path("type") type: String, @Query("subscribed") subscribed: Int): Observable<PagedResponse>

    /**
     * Paged form of getHistory; the other overload leaves page and perpage out of the query
     * string.
     */
    @GET("v1/watching/{type}")
    fun getHistory(
        @Path("type") type: String,
        @Query("subscribed") subscribed: Int,
        @Query("page") page: Int,
        @Query("perpage") perpage: Int,
    ): Observable<PagedResponse>

    @GET("v1/items?perpage=20")
    fun getItems(@Query("type") type: String, @Query("sort") sort: String, @Query("page") page: Int?): Call<ListResponse>

    /**
     * Same listing as getItems with a genre filter added; the page size stays fixed at 20.
     */
    @GET("v1/items?perpage=20")
    fun getItemsGenre(@Query("type") type: String, @Query("genre") genre: String, @Query("sort") sort: String, @Query("page") page: Int?): Call<ListResponse>

    /**
     * The shortcut value becomes a path segment under v1/items, and the fixed perpage=20 stays in
     * the query.
     */
    @GET("v1/items/{shortcut}?perpage=20")
    fun getItemsShortcut(@Path("shortcut") shortcut: String, @Query("type") type: String, @Query("page") page: Int?): Call<ListResponse>

    /**
     * RxJava form of getItemsShortcut with identical parameters.
     */
    @GET("v1/items/{shortcut}?perpage=20")
    fun getItemsShortcutRx(@Path("shortcut") shortcut: String, @Query("type") type: String, @Query("page") page: Int?): Observable<ListResponse>

    /**
     * Coroutine call with a fixed page size of 10. It returns Response, so callers can check the
     * status code instead of catching an exception on a non-2xx reply.
     */
    @GET("v1/history?perpage=10")
    suspend fun getListData(@Query("page") page: Int): Response<WatchListData>

    // Comments
    @GET("v1/items/comments")
    fun getComments(@Query("id") id: Int): Observable<CommentsResponse>

    // General item type list
    @GET("v1/items?perpage=20")
    fun getItems(@Query("type") type: String, @Query("page") page: Int, @QueryMap sort: Map<String, String>, @Query("conditions[]") vararg conditions: String?): Call<ListResponse>

    /**
     * A null quality is omitted from the query string, so the request then matches a plain sorted
     * listing.
     */
    @GET("v1/items?perpage=20")
    fun getItemsQuality(@Query("type") type: String, @Query("sort") sort: String, @Query("quality") quality: String?, @Query("page") page: Int?): Call<ListResponse>

    /**
     * Unlike getItemsShortcut, the path carries no perpage, so the page size is left to the
     * server. A null genre or page is omitted.
     */
    @GET("v1/items/{shortcut}")
    fun getItemsShortcutGenre(
        @Path("shortcut") shortcut: String,
        @Query("type") type: String,
        @Query("genre") genre: String?,
        @Query("page") page: Int?,
    ): Call<ListResponse>

    // Search item by title
    @GET("v1/items")
    fun searchTitles(@Query("title") title: String?, @Query("type") type: String?, @Query("perpage") perpage: Int?): Call<ListResponse>

    /**
     * RxJava form of searchTitles.
     */
    @GET("v1/items")
    fun searchTitlesRx(@Query("title") title: String?, @Query("type") type: String?, @Query("perpage") perpage: Int?): Observable<ListResponse>

    // Search similar items
    @GET("v1/items/similar")
    fun getSimilarItems(@Query("id") id: Int): Observable<ListResponse>

    // Search item by actor
    @GET("v1/items")
    fun searchActor(
        @Query("actor") actor: String?,
        @Query("sort") sort: String?,
        @Query("perpage") perpage: Int?,
        @Query("page") page: Int?,
    ): Call<ListResponse>

    // Search item by director
    @GET("v1/items")
    fun searchDirector(
        @Query("director") director: String?,
        @Query("sort") sort: String?,
        @Query("perpage") perpage: Int?,
        @Query("page") page: Int?,
    ): Call<ListResponse>

    // Search items
    @GET("v1/items/search")
    fun searchItems(@Query("q") q: String?, @Query("field") field: String?, @Query("perpage") perpage: Int?): Call<ListResponse>

    // TV
    @GET("v1/tv")
    fun getTV(): Call<TvListResponse>

    // Favorites
    @GET("v1/bookmarks")
    fun getBookmarks(): Call<BookmarkFoldersResponse>

    /**
     * The parameter named type fills the {id} path segment, which is the bookmark folder being
     * listed.
     */
    @GET("v1/bookmarks/{id}")
    fun getBookmarkItems(@Path("id") type: Int, @Query("page") page: Int?): Call<BookmarkListResponse>

    /**
     * Sends the folder title as a form-encoded body; the reply is parsed as FolderResponse.
     */
    @FormUrlEncoded
    @POST("v1/bookmarks/create")
    fun createBookmark(@Field("title") title: String): Call<FolderResponse>

    @FormUrlEncoded
    @POST("v1/bookmarks/remove-folder")
    fun deleteBookmark(@Field("folder") folder: Int?): Call<FolderResponse>

    /**
     * The item and folder ids go in the form body, not in the URL.
     */
    @FormUrlEncoded
    @POST("v1/bookmarks/add")
    fun addBookmarkItem(@Field("item") id: Int, @Field("folder") folderId: Int): Call<WatchStatusResponse>

    /**
     * Mirrors addBookmarkItem with the same fields, posted to the remove-item path.
     */
    @FormUrlEncoded
    @POST("v1/bookmarks/remove-item")
    fun removeBookmarkItem(@Field("item") id: Int, @Field("folder") folderId: Int): Call<WatchStatusResponse>

    @POST("v1/history/clear-for-media")
    suspend fun clearMediaHistory(@Query("id") ids: Int?): Response<Void>

    /**
     * Same pattern as clearMediaHistory, but the reply is parsed as history data.
     */
    @POST("v1/history/clear-for-item")
    suspend fun clearItemHistory(@Query("id") ids: Int?): Response<WatchListData>

    /**
     * Season-level form of the history clearing calls, returning the same history data type.
     */
    @POST("v1/history/clear-for-season")
    suspend fun clearSeasonHistory(@Query("id") ids: Int?): Response<WatchListData>

    /**
     * A null id is omitted from the query string.
     */
    @GET("v1/collections/view")
    fun getCollectionItems(@Query("id") id: Int?): Call<CollectionResponse>

    // Collections
    @GET("v1/collections")
    fun getCollections(@Query("sort") sort: String, @Query("page") page: Int?): Call<MediaListResponse>

    // Trailer URL
    @GET("v1/items/trailer")
    fun getTrailerUrl(@Query("sid") trailerRef: String?): Call<TrailerResponse>

    // Devices management
    @GET("v1/device/device")
    fun getDevicesInfo(): Call<DeviceInfo2>

    /**
     * A single id selects the item whose watchlist flag the server toggles; the new flag comes
     * back as WatchingFlagResponse.
     */
    @GET("v1/watching/togglewatchlist")
    fun toggleSubscribed(@Query("id") id: Int): Call<WatchingFlagResponse>

    // Account info
    @GET("v1/user")
    fun getAccontInfo(): Call<UserResponse>

    /**
     * The no-store header stops an HTTP cache from keeping the vote result, so a repeated GET
     * reaches the server instead of reusing a stored reply.
     */
    @GET("v1/items/vote")
    @Headers("Cache-Control: no-store")
    fun vote(@Query("id") id: Int, @Query("like") like: Int): Call<VoteSummary>
}
