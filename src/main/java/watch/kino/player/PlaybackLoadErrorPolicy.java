/*
 * Customises how media loads are retried after errors. It also lets load failures trigger work on
 * an episode loader reached through two static targets. getRetryDelayMsFor logs each error, posts
 * a reconnect task for qualifying HTTP 403 errors and posts a subtitle task when a subtitle
 * request fails with an HTTP error. It then picks a short or long delay depending on whether the
 * error is transient or the failed segment is near the playhead. getFallbackSelectionFor uses the
 * same urgency test to decide when to exclude a location or track for a minute. The playhead is
 * extrapolated from two static base values that are written elsewhere.
 */
package watch.kino.player;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import app.controls.PlayerRunnable;
import app.logging.DebugLog;
import app.player.EpisodeLoader;
import app.tasks.SwitchRunnable;
import app.tracing.LogWriter;

import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class PlaybackLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    /**
     * When set, its n field is cast to EpisodeLoader to post a task after a 403 error that
     * isForbiddenStreamError accepts.
     */
    @Nullable public static volatile androidx.media3.datasource.a reconnectTarget;
    @Nullable public static volatile androidx.media3.datasource.a subtitleErrorTarget;
    /**
     * A negative value means the position is unknown, so no error is treated as late. It pairs
     * with elapsedRealtimeBaseMs, the clock reading taken when this media time applied.
     */
    public static volatile long mediaTimeBaseMs = -1L;
    public static volatile long elapsedRealtimeBaseMs;
    public ExoPlayer player;

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // Every data type gets at least five retries, regardless of what the default policy would
        // allow.
        return 5;
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        DebugLog.logVerbose(new Object[0]);
        IOException exception = loadErrorInfo.exception;
        // For HTTP status errors, this builds text such as "404 host/path" for the log. Other
        // errors log an empty detail.
        String detail = exception instanceof InvalidResponseCodeException
                ? ((InvalidResponseCodeException) exception).responseCode
                + ((((InvalidResponseCodeException) exception).dataSpec != null)
                ? " " + ((InvalidResponseCodeException) exception).dataSpec.uri.getHost() + ((InvalidResponseCodeException) exception).dataSpec.uri.getPath()
                : "") : "";
        DebugLog.logWarning(loadErrorInfo.errorCount,
                loadErrorInfo.mediaLoadData.dataType,
                loadErrorInfo.mediaLoadData.trackType,
                loadErrorInfo.mediaLoadData.trackFormat != null
                        ? loadErrorInfo.mediaLoadData.trackFormat.sampleMimeType + "/"
                        + loadErrorInfo.mediaLoadData.trackFormat.language + "/"
                        + loadErrorInfo.mediaLoadData.trackFormat.id : "none",
                detail);
        LogWriter.writeInternal();

        final androidx.media3.datasource.a reconnect = reconnectTarget;
        if (reconnect != null && isForbiddenStreamError(loadErrorInfo.exception)) {
            EpisodeLoader loader = (EpisodeLoader) reconnect.n;
            loader.state.sessionHelper.post(new SwitchRunnable(loader, 28));
        }

        final androidx.media3.datasource.a subtitle = subtitleErrorTarget;
        if (subtitle != null) {
            Throwable cause = loadErrorInfo.exception;
            // Walks the cause chain and stops at the first HTTP status error, whatever its path.
            // The subtitle task is posted only if that request's path contains "/subtitles/".
            while (cause != null) {
                if (cause instanceof InvalidResponseCodeException) {
                    DataSpec ds = ((InvalidResponseCodeException) cause).dataSpec;
                    String path = ds != null ? ds.uri.getPath() : null;
                    if (path != null && path.contains("/subtitles/")) {
                        EpisodeLoader loader = (EpisodeLoader) subtitle.n;
                        loader.state.sessionHelper.post(new PlayerRunnable(loader.activity2, 1));
                    }
                    break;
                }
                cause = cause.getCause();
            }
        }

        boolean lateNonTransient = false;
        if (!isTransientNetworkError(loadErrorInfo.exception)) {
            long segmentStartMs = loadErrorInfo.mediaLoadData.mediaStartTimeMs;
            long currentEpMs = currentPlaybackPositionMs();
            // Late means the failed segment starts no more than one second after the estimated
            // playhead. Example: with a base of 10000 ms and 2000 ms elapsed, the playhead is
            // 12000, so a segment at 12800 counts as late but one at 13100 does not. Segments
            // without a start time never count.
            lateNonTransient = currentEpMs >= 0 && segmentStartMs != C.TIME_UNSET && segmentStartMs <= currentEpMs + 1000;
        }
        boolean urgent = isTransientNetworkError(loadErrorInfo.exception) || lateNonTransient;
        // Urgent errors wait 500 ms after the first failure, 1000 ms after the second and 5000 ms
        // after that. All other errors always wait 5000 ms.
        return urgent
                ? (loadErrorInfo.errorCount <= 1 ? 500 : (loadErrorInfo.errorCount == 2 ? 1000 : 5000))
                : 5000;
    }

    private static long currentPlaybackPositionMs() {
        long base = mediaTimeBaseMs;
        if (base < 0)
            return -1L;
        long elapsed = elapsedRealtimeBaseMs;
        // Adds the real time elapsed since the base was recorded. Negative differences are clamped
        // to zero, so the estimate never falls below the base.
        return base + Math.max(0, SystemClock.elapsedRealtime() - elapsed);
    }

    public static boolean isTransientNetworkError(
            @Nullable IOException exception) {
        // The exact class test matches only a plain HttpDataSourceException. Subclasses such as
        // InvalidResponseCodeException are not transient, so HTTP status errors take the
        // non-transient path.
        return exception != null && (exception.getClass() == HttpDataSourceException.class
                || exception instanceof SocketException
                || exception instanceof SocketTimeoutException
                || exception instanceof UnknownHostException
                || exception instanceof EOFException
                || exception instanceof ProtocolException);
    }

    public static boolean isForbiddenStreamError(@Nullable Throwable throwable) {
        Throwable t = throwable;
        // The first HTTP status error found in the cause chain decides the result. A status error
        // without a DataSpec yields false.
        while (t != null) {
            if (t instanceof InvalidResponseCodeException) {
                InvalidResponseCodeException httpErr = (InvalidResponseCodeException) t;
                if (httpErr.dataSpec == null)
                    return false;
                int code = ((InvalidResponseCodeException) t).responseCode;
                String host = httpErr.dataSpec.uri.getHost();
                boolean googlevideo = (host != null && (host.endsWith("googlevideo.com") || host.contains("youtube")));
                String path = httpErr.dataSpec.uri.getPath();
                boolean manifest = (path != null && (path.startsWith("/manifest/") || path.contains("/subtitles/")));
                // Only a 403 qualifies, and only when the host matches neither listed host
                // pattern. The path must also not start with "/manifest/" or contain
                // "/subtitles/".
                return code == 403 && !googlevideo && !manifest;
            }
            t = t.getCause();
        }
        return false;
    }

    @Override
    public LoadErrorHandlingPolicy.FallbackSelection getFallbackSelectionFor(
            LoadErrorHandlingPolicy.FallbackOptions fallbackOptions,
            LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        IOException exception = loadErrorInfo.exception;
        DebugLog.logVerbose(new Object[0]);
        LogWriter.writeInternal();
        if (exception instanceof InvalidResponseCodeException) {
            final int fourXX = ((InvalidResponseCodeException) exception).responseCode;
            // A 404 or 410 excludes the current location for 60 seconds when another location
            // exists. This is checked before any urgency test.
            if ((fourXX == 404 || fourXX == 410)
                    && fallbackOptions.isFallbackAvailable(LoadErrorHandlingPolicy.FALLBACK_TYPE_LOCATION))
                return new LoadErrorHandlingPolicy.FallbackSelection(LoadErrorHandlingPolicy.FALLBACK_TYPE_LOCATION, 60000);
        }

        boolean lateNonTransient = false;
        if (!isTransientNetworkError(loadErrorInfo.exception)) {
            long segmentStartMs = loadErrorInfo.mediaLoadData.mediaStartTimeMs;
            long currentEpMs = currentPlaybackPositionMs();
            lateNonTransient = currentEpMs >= 0 && segmentStartMs != C.TIME_UNSET && segmentStartMs <= currentEpMs + 1000;
        }
        boolean urgent = isTransientNetworkError(loadErrorInfo.exception) || lateNonTransient;

        // Reads as (urgent and fewer than three errors) or no track fallback, so the first two
        // urgent failures are retried in place. Non-urgent errors fall back on the first failure
        // when a track fallback exists.
        if (urgent && loadErrorInfo.errorCount < 3 || !fallbackOptions.isFallbackAvailable(LoadErrorHandlingPolicy.FALLBACK_TYPE_TRACK)) {
            return null;
        }

        if (exception instanceof InvalidResponseCodeException) {
            final int code = ((InvalidResponseCodeException) exception).responseCode;
            // A 400 or 502 leads to track exclusion only when the request's cache key contains
            // "index-v" or "-v". A null or empty key keeps the track.
            if (code == 400 || code == 502) {
                final DataSpec spec = ((InvalidResponseCodeException) exception).dataSpec;
                final String groupId = spec != null ? spec.key : null;
                if (TextUtils.isEmpty(groupId) || (!groupId.contains("index-v") && !groupId.contains("-v")))
                    return null;
            }
        }

        // Excludes the failing track for 60 seconds so the player can switch to another one.
        return new LoadErrorHandlingPolicy.FallbackSelection(LoadErrorHandlingPolicy.FALLBACK_TYPE_TRACK, 60000);
    }
}
