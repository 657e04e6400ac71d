package watch.kino.player;

import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import app.logging.DebugLog;
import app.info.BandwidthTracker;
import watch.kino.App;

public final class BandwidthListener implements AnalyticsListener {
    // Saved speed key
    private static final String KEY_LAST_SPEED = "last_connection_speed_bps";
    private static final String KEY_SPEED_TIMESTAMP = "last_connection_speed_at";

    // ── State
    // volatile static mean readers see the latest writer's value without locking.
    public static volatile long lastConnectionSpeed = 0;

    // ── Collaborators
    public WeakReference playerRef;
    // Receives the video/default-track formats as they load.
    public BufferLoadControl formatSink;

    // ── Per-format throughput tracking
    public final ConcurrentHashMap<String, TimeAnchor> formatStats = new ConcurrentHashMap<>();
    // History of throughput-to-bitrate ratios.
    public final DecayingAverage ratioHistory = new DecayingAverage(9);
    // Overall throughput estimate, flushed through bitrateMeter.
    public final BandwidthTracker speedEstimator = new BandwidthTracker(0);
    public final BitrateMeter bitrateMeter = new BitrateMeter(speedEstimator);
    // Download rate of the most recent completed load, used as fallback.
    public volatile long estimatedBps = 0;

    // Resolve a stable map key for a Format:
    //  - Prefer the format's own .id.
    //  - Fall back to WxH@bitrate, then to the bitrate alone.
    public static String formatKey(Format f) {
        if (f == null) return "unknown";
        String id = f.id;
        if (id != null && !id.isEmpty()) return f.id;
        // Formats without an id, size or bitrate all share one key, so their samples mix.
        if (f.width > 0 && f.height > 0) return f.width + "x" + f.height + "@" + f.bitrate;
        return String.valueOf(f.bitrate);
    }

    // ── Static bandwidth cache
    // Return the cached speed, loading it from SharedPreferences if not yet set.
    public static long readSavedSpeed() {
        long cached = lastConnectionSpeed;
        // A value of 0 counts as unset, so preferences are read again until a positive speed
        // exists.
        if (cached > 0) return cached;
        try {
            App ctx = App.instance;
            if (ctx != null) {
                cached = PreferenceManager.getDefaultSharedPreferences(ctx).getLong(KEY_LAST_SPEED, 0);
                lastConnectionSpeed = cached;
            }
        } catch (Throwable t) {
        }
        return cached;
    }

    // Keep a successful measurement in memory and in SharedPreferences, with its timestamp.
    public static void saveSpeed(long bps) {
        // Non-positive values are dropped, keeping 0 reserved for "no measurement".
        if (bps <= 0) return;
        lastConnectionSpeed = bps;
        try {
            App ctx = App.instance;
            if (ctx != null) {
                PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                        .putLong(KEY_LAST_SPEED, bps)
                        .putLong(KEY_SPEED_TIMESTAMP, System.currentTimeMillis())
                        .apply();
            }
        } catch (Throwable t) {
        }
    }

    // ── Lifecycle: public control

    // Drop every per-format throughput anchor
    public final synchronized void clearCaches() {
        formatStats.clear();
        DebugLog.verbose(new Object[0]);
    }

    // Get the most accurate speed estimate available (bits per second)
    public final long currentSpeed() {
        bitrateMeter.flushIfDue(SystemClock.elapsedRealtime());
        // Fallback order is the reliable overall estimate, then the last load's rate, then the
        // saved value, which is 0 when nothing was ever stored.
        if (speedEstimator.hasSamples()) return speedEstimator.getEstimate();
        if (estimatedBps > 0) return estimatedBps;
        return readSavedSpeed();
    }

    // Returns true if the measured throughput for this format is reliable and comfortably above its bitrate
    public final boolean isSustainable(Format format) {
        if (format.bitrate <= 0) return false;
        TimeAnchor tracker = formatStats.get(formatKey(format));
        // No throughput anchor, no evidence
        if (tracker == null) return false;
        // Anchor older than 25 s is stale — drop it and treat as "no data"
        long now = SystemClock.elapsedRealtime();
        // Both sides come from elapsedRealtime in milliseconds, so 25_000 is 25 s; the anchor is
        // refreshed on every completed load of this format.
        if (now - tracker.anchorUs > 25_000) {
            // A stale anchor is removed here, so the next sample for this format starts a fresh
            // tracker.
            formatStats.remove(formatKey(format));
            return false;
        }
        if (!tracker.clockRef.hasSamples()) return false;
        // Requires 20% headroom over the format's bitrate
        return tracker.clockRef.getEstimate() >= (long) (format.bitrate * 1.2);
    }

    // Reset all live throughput anchors fully
    public final synchronized void reset() {
        DebugLog.debug(new Object[0]);
        // Unlike clearCaches, this also drops the overall estimate and the last load rate; the
        // saved speed stays.
        speedEstimator.reset();
        estimatedBps = 0;
        formatStats.clear();
    }

    // ── Internals

    // Surface the latest video or default-track format to the load control.
    public final void reportFormat(MediaLoadData mediaLoadData) {
        if (formatSink == null || mediaLoadData == null) return;
        Format f = mediaLoadData.trackFormat;
        if (f == null) return;
        int tt = mediaLoadData.trackType;
        // Audio and text loads never reach the load control.
        if (tt != C.TRACK_TYPE_VIDEO && tt != C.TRACK_TYPE_DEFAULT) return;
        formatSink.updateVideoFormat(f);
    }

    // Update current format + its throughput sample, fold available bandwidth estimate.
    @Override
    public final void onLoadCompleted(EventTime time,
                                      LoadEventInfo loadEventInfo,
                                      MediaLoadData mediaLoadData) {
        // This runs before the null check because reportFormat ignores a null mediaLoadData
        // itself.
        reportFormat(mediaLoadData);
        DebugLog.verbose(new Object[] {loadEventInfo.uri.toString()});
        if (mediaLoadData == null) return;
        int trackType = mediaLoadData.trackType;
        if (trackType != C.TRACK_TYPE_VIDEO && trackType != C.TRACK_TYPE_DEFAULT) return;
        Format fmt = mediaLoadData.trackFormat;
        if (fmt == null) return;

        // Media duration covered by this segment.
        long mediaMs = mediaLoadData.mediaEndTimeMs - mediaLoadData.mediaStartTimeMs;
        // A negative start time or an empty span gives no usable sample, so nothing is recorded.
        if (mediaLoadData.mediaStartTimeMs < 0 || mediaMs <= 0) return;
        if (loadEventInfo.bytesLoaded <= 0) return;

        // Per-format throughput tracker, created on the first sample
        String key = formatKey(fmt);
        TimeAnchor tracker = formatStats.get(key);
        long now = SystemClock.elapsedRealtime();
        if (tracker == null) {
            int bitrate = fmt.bitrate;
            // The new tracker is seeded with the declared bitrate, or 0 when the format reports
            // none.
            tracker = new TimeAnchor(new BandwidthTracker(bitrate > 0 ? bitrate : 0), now);
            formatStats.put(key, tracker);
        } else {
            tracker.anchorUs = now;
        }
        tracker.clockRef.addSample(Math.max(1, loadEventInfo.loadDurationMs), loadEventInfo.bytesLoaded);

        // Record the throughput-to-bitrate ratio, and log when it is above 1.15.
        long actualBps = tracker.clockRef.getEstimate();
        long formatBps = fmt.bitrate;
        if (formatBps > 0L && actualBps > 0L) {
            // For example, 3,000,000 measured over 2,000,000 declared gives 1.5, which is logged
            // below.
            double ratio = (double) actualBps / formatBps;
            // Fold this sample into the ratio history, with the segment duration in seconds.
            ratioHistory.addSample(mediaMs / 1000.0, ratio);
            if (ratio > 1.15) {
                DebugLog.logFormatWarning(fmt.id, fmt.width, fmt.height, actualBps, formatBps, ratio);
            }
        }

        // Download rate of this load in bits per second; then persist the best current estimate.
        if (loadEventInfo.bytesLoaded > 0 && loadEventInfo.loadDurationMs > 0) {
            // Bytes times 8000 over milliseconds gives bits per second, e.g. 500,000 bytes in
            // 2,000 ms gives 500,000 × 8000 / 2000 = 2,000,000 bps.
            estimatedBps = (loadEventInfo.bytesLoaded * 8000) / Math.max(1, loadEventInfo.loadDurationMs);
            // A result of 0 is ignored by saveSpeed, so the stored speed is never overwritten with
            // 0.
            saveSpeed(currentSpeed());
        }
    }

    @Override
    public final void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime,
                                                MediaLoadData mediaLoadData) {
        reportFormat(mediaLoadData);
    }

    @Override
    public final void onLoadStarted(EventTime t, LoadEventInfo i, MediaLoadData d) {
        reportFormat(d);
        DebugLog.verbose(new Object[] {i.uri.toString()});
    }
}
