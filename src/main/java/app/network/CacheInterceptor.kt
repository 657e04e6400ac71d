/*
 * Serves GET requests for intro segments from a disk store held in the shared CacheHolder. The
 * store is created under the app cache directory the first time a context is available. Each
 * request is keyed by its imdb_id, season and episode. A fresh stored value answers without
 * touching the network. Otherwise the network answer is stored, and any stored value serves as the
 * fallback on an I/O failure, an error code or a missing body.
 */
package app.network

import android.content.Context
import com.google.android.gms.internal.measurement.g1_2
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import watch.kino.App
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Keeps intro segment lookups on disk and answers from there while they are fresh,
 * or when the network fails or answers with an error.
 */
class CacheInterceptor(private val diskCache: CacheHolder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The store is built once and kept in diskCache.store; with no context or cache dir it
        // stays null, so each later request tries to create it again.
        var cache: g1_2? = diskCache.store
        if (cache == null) {
            val context: Context? = App.context
            cache = if (context == null) {
                null
            } else {
                val cacheDir = context.cacheDir
                if (cacheDir == null) null else g1_2(File(cacheDir, "metadata"))
            }
            diskCache.store = cache
        }

        val cacheKey = resolveCacheKey(request)
        // Requests outside the cached endpoint, or made while no store exists, go straight to the
        // network untouched.
        if (cache == null || cacheKey == null) {
            return chain.proceed(request)
        }

        val cached = cache.F0(cacheKey)
        if (cached != null && cached.fresh) {
            return buildCachedResponse(request, cached)
        }

        // On an I/O failure a stored value of any freshness answers instead; with none the
        // original error propagates.
        val networkResponse = try {
            chain.proceed(request)
        } catch (error: IOException) {
            return if (cached != null) {
                buildCachedResponse(request, cached)
            } else {
                throw error
            }
        }

        // A 404 is recorded with a null body and the one-day age instead of the seven-day one.
        if (networkResponse.code == 404) {
            cache.O0(cacheKey, null, notFoundAgeMillis, staleAgeMonthMillis)
            return networkResponse
        }

        if (!networkResponse.isSuccessful) {
            return if (cached != null) {
                networkResponse.close()
                buildCachedResponse(request, cached)
            } else {
                networkResponse
            }
        }

        val responseBody = networkResponse.body ?: return if (cached != null) {
            networkResponse.close()
            buildCachedResponse(request, cached)
        } else {
            networkResponse
        }
        // string() consumes the body, so the response is rebuilt with a new body from the same
        // text; that text is stored with the seven-day age and thirty days as the second age.
        val bodyString = responseBody.string()
        cache.O0(cacheKey, bodyString, maxAgeWeekMillis, staleAgeMonthMillis)

        val newBody = bodyString.toResponseBody(jsonMediaType)
        return networkResponse.newBuilder()
            .body(newBody)
            .build()
    }

    /**
     * Example: GET on a path ending /introdb/segments with imdb_id=tt1, season=2, episode=3 gives
     * introdb:tt1:2:3; another method or a missing parameter yields null, which turns caching off.
     */
    private fun resolveCacheKey(request: Request): String? {
        if (request.method != "GET") {
            return null
        }
        val url = request.url
        if (!url.encodedPath.endsWith("/introdb/segments")) {
            return null
        }
        val imdb = url.queryParameter("imdb_id")
        val season = url.queryParameter("season")
        val episode = url.queryParameter("episode")
        if (imdb == null || season == null || episode == null) {
            return null
        }
        return "introdb:$imdb:$season:$episode"
    }

    /**
     * Builds a response with no network exchange; X-Disk-Cache says hit for fresh entries and
     * stale otherwise, and a negative entry becomes an empty 404.
     */
    private fun buildCachedResponse(request: Request, cached: CachedValue): Response {
        val builder = Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .header("X-Disk-Cache", if (cached.fresh) "hit" else "stale")

        if (cached.negative) {
            builder.code(404)
                .message("Not Found")
                .body("".toResponseBody(jsonMediaType))
        } else {
            builder.code(200)
                .message("OK")
                .body((cached.value as String).toResponseBody(jsonMediaType))
        }

        return builder.build()
    }

    companion object {
        private val maxAgeWeekMillis = TimeUnit.DAYS.toMillis(7L)
        private val notFoundAgeMillis = TimeUnit.DAYS.toMillis(1L)
        private val staleAgeMonthMillis = TimeUnit.DAYS.toMillis(30L)
        private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    }
}
