package app.network;

import Z2.G_2;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;

import app.log.DebugLog;
import u4.A_2;
import u4.B_2;
import u4.C_2;
import u4.I_2;
import u4.K_2;
import u4.O;
import u4.Q_2;

/**
 * Fake Error Interceptor to test device resilience to network errors
 */
public final class FakeErrorInterceptor implements B_2 {
    public static volatile String failureMode = "off"; // off | cycle | timeout | 403 | 502

    // Media type of the JSON bodies returned for fake 403/502
    public static final C_2 jsonMediaType = G_2.A("application/json; charset=utf-8");

    // Atomic call counter (global, shared across requests)
    public static final AtomicInteger callCounter = new AtomicInteger(0);

    @Override
    @NonNull
    public O intercept(@NonNull final A_2 chain) throws IOException {
        // Read the volatile once, so a concurrent change cannot give one call two different modes.
        final String mode = failureMode;
        final z4.d_2 d = (z4.d_2) chain;
        if ("off".equals(mode)) {
            // Nothing has been modified, continue as normal
            return d.b(d.e);
        }

        final String effectiveMode;
        if ("cycle".equals(mode)) {
            // Cycle through modes
            final int idx = Math.abs(callCounter.getAndIncrement() % 3);
            effectiveMode = (idx == 0 ? "timeout" : (idx == 1) ? "502" : "403");
        } else {
            effectiveMode = mode;
        }
        final K_2 q = d.e;

        Object[] status = {effectiveMode, q.a};
        DebugLog.logWarning(status);

        return switch (effectiveMode) {
            case "timeout" -> {
                // An interrupt only shortens the wait; the timeout is thrown either way.
                try { Thread.sleep(400); } catch (final InterruptedException ignored) { }
                throw new java.net.SocketTimeoutException("Emulated timeout for " + q.a);
            }
            // Built without calling the chain, so the request never reaches the network. The
            // header list is empty.
            case "403" -> new O(
                    q, I_2.HTTP_1_1,
                    "Forbidden (Emulated)",
                    403,
                    null,
                    new u4.x_2(new String[0]),
                    jsonBody("{\"error\":\"Emulated 403 Forbidden\"}"),
                    null, null, null, 0, 0,
                    null);
            case "502" -> new O(
                    q, I_2.HTTP_1_1,
                    "Bad Gateway (Emulated)",
                    502,
                    null,
                    new u4.x_2(new String[0]),
                    jsonBody("{\"error\":\"Emulated 502 Bad Gateway\"}"),
                    null, null, null, 0, 0,
                    null);
            // Unrecognised modes are logged above but proceed as a real call.
            default -> d.b(q);
        };
    }

    // Body in jsonMediaType; a media type without charset gets "; charset=utf-8" appended
    private static Q_2 jsonBody(final String json) {
        C_2 mediaType = jsonMediaType;
        Charset charset = h4.a.a;
        if (mediaType != null) {
            Charset declared = mediaType.a(null);
            if (declared == null) {
                mediaType = G_2.A(mediaType + "; charset=utf-8");
            } else {
                charset = declared;
            }
        }
        // The size comes from the encoded buffer in bytes, so non-ASCII text counts each
        // multi-byte character fully.
        Buffer buffer = new Buffer().writeString(json, charset);
        long size = buffer.size();
        return new Q_2(mediaType, size, buffer);
    }
}
