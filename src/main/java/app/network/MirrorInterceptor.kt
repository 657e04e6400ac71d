package app.network

import android.content.Context
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber
import watch.kino.App
import watch.kino.utility.ApiConfig
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Automatically switches between API mirrors and sticks to the last working one.
 *
 * Strategy: hosts are tried in [ApiConfig.urls] order, starting from the current one. If the
 * current host fails (connection error / socket timeout / HTTP 5xx / 403 not from the API),
 * the next hosts are tried within the same call. Until a host has been chosen, the first
 * working one is taken right away; afterwards the interceptor moves off the current host only
 * after [FAIL_THRESHOLD] failures of it. The chosen host is persisted across restarts, and the
 * last failure is kept for diagnostics.
 */
class MirrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (hosts.isEmpty()) return chain.proceed(originalRequest)
        loadSavedHost()
        val unselected = !hostSelected
        // Snapshot of the index, so a concurrent host switch does not change which host counts as
        // primary during this call.
        val start = index

        // Timeouts are applied per host so a dead mirror fails fast instead of blocking
        // for the ambient client's full timeout before we fall through to the next one.
        val callTimeouts = chain
            .withConnectTimeout(
                minOf(
                    chain.connectTimeoutMillis().takeIf { it != 0 } ?: HostAttemptTimeoutMillis,
                    HostAttemptTimeoutMillis,
                ),
                TimeUnit.MILLISECONDS,
            )
            .withReadTimeout(
                minOf(
                    chain.readTimeoutMillis().takeIf { it != 0 } ?: HostAttemptTimeoutMillis,
                    HostAttemptTimeoutMillis,
                ),
                TimeUnit.MILLISECONDS,
            )
            .withWriteTimeout(
                minOf(
                    chain.writeTimeoutMillis().takeIf { it != 0 } ?: HostAttemptTimeoutMillis,
                    HostAttemptTimeoutMillis,
                ),
                TimeUnit.MILLISECONDS,
            )

        for (attempt in hosts.indices) {
            // Rotates from the current host. With 3 hosts and start 2, the order is 2, 0, 1.
            val i = (start + attempt) % hosts.size
            val isPrimary = i == start
            try {
                val response = proceedWithHost(callTimeouts, originalRequest, i)
                // A response that throws nothing here is final, including 4xx and an API 403. No
                // later host is tried.
                recordOutcome(i, isPrimary, unselected)
                return response
            } catch (e: IOException) {
                Timber.i("Mirror attempt failed: %s", hosts[i].host)
                // Only failures of the current host count toward FAIL_THRESHOLD and set lastError.
                // Fallback failures are only logged.
                if (isPrimary) {
                    failCount.incrementAndGet()
                    // Short reason: "HTTP <code>" when the message has it, else the kind of failure.
                    val message = e.message
                    // For "HTTP 503 from host", this yields "HTTP 503": digits are read on from
                    // just past "HTTP ".
                    val httpAt = message?.indexOf("HTTP ") ?: -1
                    lastError = if (message != null && httpAt >= 0) {
                        var end = httpAt + 5
                        while (end < message.length && message[end].isDigit()) end++
                        message.substring(httpAt, end)
                    } else if (e is SocketTimeoutException) {
                        "таймаут"
                    } else {
                        e.javaClass.simpleName
                    }
                }
            }
        }
        // Every host failed — try the current host once more with the client's own timeouts.
        Timber.w("All API attempts failed (%d ms timeout): %s", HostAttemptTimeoutMillis, hosts[start].host)
        // Uses the unmodified chain, so the client's own timeouts apply. If this also throws, the
        // exception reaches the caller and no outcome is recorded.
        val response = proceedWithHost(chain, originalRequest, start)
        recordOutcome(start, true, unselected)
        return response
    }

    private fun proceedWithHost(chain: Interceptor.Chain, request: Request, index: Int): Response {
        val host = hosts[index].host
        val newRequest = request.newBuilder().url(
            request.url.newBuilder()
                .scheme(hosts[index].scheme)
                .host(hosts[index].host)
                .port(hosts[index].port)
                .build()
        ).build()
        val response = chain.proceed(newRequest)
        val code = response.code
        return when {
            // Closed before throwing so the connection is released before the next host is tried.
            code >= 500 -> { response.close(); throw IOException("HTTP $code from $host") }
            code == 403 -> {
                // Only pass a 403 on if it comes from the API itself (same host, JSON body).
                val fromApi = response.request.url.host == host &&
                    response.header("Content-Type")?.lowercase()?.contains("json") == true
                if (!fromApi) {
                    response.close()
                    throw IOException("HTTP 403 not from the API on $host")
                }
                response
            }
            else -> response
        }
    }

    private fun recordOutcome(index: Int, primary: Boolean, unselected: Boolean) {
        when {
            // A fallback success moves off the current host only before the first selection or
            // once the current host has failed FAIL_THRESHOLD times. Otherwise the current host
            // stays.
            primary -> { failCount.set(0); selectHost(index) }
            unselected || failCount.get() >= FAIL_THRESHOLD -> {
                failCount.set(0)
                // Keeps the error that caused the switch away from a selected host. lastError is
                // overwritten by later failures.
                if (!unselected) stickyError = lastError
                selectHost(index)
            }
        }
    }

    companion object {
        private const val HostAttemptTimeoutMillis = 5000
        private const val FAIL_THRESHOLD = 3

        // Pre-parsed from ApiConfig.urls; unparseable entries are skipped (with no hosts the interceptor passes requests through).
        val hosts: ArrayList<HttpUrl> = checkNotNull(ApiConfig.urls) { "API configuration is not initialized" }
            .mapNotNull { url -> url.toHttpUrlOrNull() }
            .toCollection(ArrayList())
        @Volatile var index = 0
        @Volatile var hostSelected = false
        @Volatile var loaded = false
        @Volatile var lastGoodHost: String? = null
        val failCount = AtomicInteger(0)
        @Volatile var lastError: String? = null
        @Volatile var stickyError: String? = null

        fun selectHost(index: Int) {
            this.index = index
            hostSelected = true
            val host = hosts[index].host
            // Only writes when the host changes. Without a context lastGoodHost stays unchanged,
            // so the next selection tries the write again.
            if (host != lastGoodHost) {
                val prefs = App.context?.getSharedPreferences("api_mirror", Context.MODE_PRIVATE)
                if (prefs != null) {
                    lastGoodHost = host
                    prefs.edit().putString("last_good_host", host).apply()
                }
            }
        }

        fun currentBaseUrl(): String? {
            if (hosts.isEmpty()) return null
            loadSavedHost()
            val url = hosts[index]
            // Port and path are dropped: only scheme and host.
            return url.scheme + "://" + url.host
        }

        fun switchToNextMirror() {
            synchronized(MirrorInterceptor::class.java) {
                if (hosts.isEmpty()) return
                index = (index + 1) % hosts.size
                hostSelected = true
                loaded = true
                failCount.set(0)
                lastError = null
                stickyError = null
            }
            // The preference write runs outside the lock and reads index again, which another
            // thread may have changed meanwhile.
            val prefs = App.context?.getSharedPreferences("api_mirror", Context.MODE_PRIVATE)
            if (prefs != null) {
                lastGoodHost = hosts[index].host
                prefs.edit().putString("last_good_host", lastGoodHost).apply()
            }
        }

        fun loadSavedHost() {
            // Unlocked fast path. Without a context, loaded stays false so the restore is retried
            // on a later call.
            if (loaded || hostSelected) return
            val prefs = App.context?.getSharedPreferences("api_mirror", Context.MODE_PRIVATE) ?: return
            synchronized(MirrorInterceptor::class.java) {
                if (loaded) return
                loaded = true
                lastGoodHost = prefs.getString("last_good_host", null)
                val saved = hosts.indexOfFirst { it.host == lastGoodHost }
                // A saved host that is no longer in the list leaves index unchanged, and loaded
                // stays true.
                if (saved < 0) return
                index = saved
                Timber.d("Restored API mirror: %s", lastGoodHost)
            }
        }
    }
}
