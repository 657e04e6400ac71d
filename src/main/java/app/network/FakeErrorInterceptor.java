/*
 * Lets testers make OkHttp calls fail on purpose, chosen by the shared failureMode string. Each
 * call reads the mode once. Off passes straight through, cycle rotates through timeout, 502 and
 * 403 using a global counter, and any other value is used as given. A timeout sleeps and then
 * throws, 403 and 502 return a built response without touching the network, and anything else
 * proceeds normally after logging.
 */
package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import app.logging.DebugLog;

/**
 * Fake Error Interceptor to test device resilience to network errors
 */
public final class FakeErrorInterceptor implements Interceptor {
    public static volatile String failureMode = "off"; // off | cycle | timeout | 403 | 502

    // Media type of the JSON bodies returned for fake 403/502
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    // Atomic call counter (global, shared across requests)
    public static final AtomicInteger callCounter = new AtomicInteger(0);

    @Override
    @NonNull
    public Response intercept(@NonNull final Interceptor.Chain chain) throws IOException {
        // Read once so that a concurrent change cannot alter the mode partway through a call.
        final String mode = failureMode;
        final Interceptor.Chain d = chain;
        if ("off".equals(mode)) {
            // Nothing has been modified, continue as normal
            return d.proceed(d.request());
        }

        final String effectiveMode;
        if ("cycle".equals(mode)) {
            // Cycle through modes
            final int idx = Math.abs(callCounter.getAndIncrement() % 3);
            effectiveMode = (idx == 0 ? "timeout" : (idx == 1) ? "502" : "403");
        } else {
            effectiveMode = mode;
        }
        final Request q = d.request();

        Object[] status = {effectiveMode, q.url()};
        // Logged for every mode except off, including unknown values that end up proceeding
        // normally.
        DebugLog.logWarning(status);

        return switch (effectiveMode) {
            case "timeout" -> {
                // An interrupt only cuts the 400 ms wait short; the timeout is still thrown.
                try { Thread.sleep(400); } catch (final InterruptedException ignored) { }
                throw new java.net.SocketTimeoutException("Emulated timeout for " + q.url());
            }
            // Built around the original request, so callers see its URL, with no handshake and
            // zero send and receive timestamps.
            case "403" -> new Response(
                    q, Protocol.HTTP_1_1,
                    "Forbidden (Emulated)",
                    403,
                    null,
                    Headers.of(),
                    jsonBody("{\"error\":\"Emulated 403 Forbidden\"}"),
                    null, null, null, 0, 0,
                    null);
            case "502" -> new Response(
                    q, Protocol.HTTP_1_1,
                    "Bad Gateway (Emulated)",
                    502,
                    null,
                    Headers.of(),
                    jsonBody("{\"error\":\"Emulated 502 Bad Gateway\"}"),
                    null, null, null, 0, 0,
                    null);
            // Unrecognized modes, such as a misspelled one, reach the real network.
            default -> d.proceed(q);
        };
    }

    // Body in jsonMediaType; a media type without charset gets "; charset=utf-8" appended
    private static ResponseBody jsonBody(final String json) {
        MediaType mediaType = jsonMediaType;
        Charset charset = StandardCharsets.UTF_8;
        // With the current constant the declared charset is UTF-8, so the type stays as it is and
        // the JSON is encoded in UTF-8.
        if (mediaType != null) {
            Charset declared = mediaType.charset(null);
            if (declared == null) {
                mediaType = MediaType.get(mediaType + "; charset=utf-8");
            } else {
                charset = declared;
            }
        }
        Buffer buffer = new Buffer().writeString(json, charset);
        // Content length is the encoded byte count, which for non-ASCII text differs from the
        // string's length.
        long size = buffer.size();
        return ResponseBody.create(buffer, mediaType, size);
    }
}
