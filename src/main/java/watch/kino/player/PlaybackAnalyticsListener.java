/*
 * Collects playback statistics for one player from ExoPlayer analytics callbacks and pushes them
 * to an on-screen overlay. Format, size and load callbacks write codec, resolution, bitrate,
 * source URL and per-codec throughput into one shared PlaybackStats, and most of them then call
 * publishStats so the overlay redraws. The RequestTracker receives media-load timing and holds the
 * last player error, which is set on error and cleared on READY under a lock on the tracker. A
 * seek from a positive position back to zero resets the stats and the ThroughputTracker. Load
 * starts also record the stream host and persist a node label derived from it.
 */
package watch.kino.player;

import app.logging.DebugLog;
import app.listeners.PositionConsumer;
import app.logging.LogHolder;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import watch.kino.App;
import watch.kino.model.PlaybackStats;

@OptIn(markerClass = UnstableApi.class)
public final class PlaybackAnalyticsListener implements AnalyticsListener {

    /**
     * Nullable; when null, publishStats does nothing, so the stats keep updating but are never
     * shown.
     */
    public final PositionConsumer context;
    /**
     * Nullable; every access is guarded, and writes to lastError lock on this object.
     */
    public final RequestTracker reporter;
    /**
     * A single instance for the listener's life; a seek back to zero resets it in place instead of
     * replacing it.
     */
    public final PlaybackStats stats = new PlaybackStats();
    /**
     * Nullable; receives resolution changes with their real-time timestamps.
     */
    public final ThroughputTracker listener;

    public PlaybackAnalyticsListener(PositionConsumer context, ThroughputTracker listener, RequestTracker reporter) {
        this.context = context;
        this.listener = listener;
        this.reporter = reporter;
    }

    /**
     * Hands the current stats object to the overlay.
     */
    public void publishStats() {
        if (context != null) {
            context.activity.overlayController.updateOverlay(stats);
        }
    }

    /**
     * Set by the video and audio enable and format callbacks; the next onPlaybackStateChanged then
     * skips the stats update and clears the flag. Several such events before one state change
     * still skip only that one change.
     */
    public boolean skipStateUpdate = false;

    @Override
    public void onVideoFrameProcessingOffset(EventTime time, long processingOffsetUs, int dropped) {
        AnalyticsListener.super.onVideoFrameProcessingOffset(time, processingOffsetUs, dropped);
    }

    @Override
    public void onVideoInputFormatChanged(@NonNull final EventTime time, @NonNull final Format format, @Nullable final DecoderReuseEvaluation evaluation) {
        skipStateUpdate = true;
        String codec = codecName(format);
        stats.setCodec(codec);
        // Formats with unknown (non-positive) dimensions update only the codec, not the
        // resolution.
        if (format.width > 0 && format.height > 0) {
            stats.setResolution(format.width, format.height);
            if (listener != null) listener.recordFormat(format.width, format.height, time.realtimeMs);
        }
        publishStats();
    }

    @Override
    public void onVideoEnabled(@NonNull final EventTime time, @NonNull final DecoderCounters counters) {
        skipStateUpdate = true;
    }

    @Override
    public void onAudioEnabled(@NonNull final EventTime time, @NonNull final DecoderCounters counters) {
        skipStateUpdate = true;
    }

    @Override
    public void onAudioInputFormatChanged(@NonNull final EventTime time, @NonNull final Format format, @Nullable final DecoderReuseEvaluation evaluation) {
        skipStateUpdate = true;
    }

    /**
     * Returns a short codec label or an empty string. The sample MIME type is preferred and the
     * codecs string is used only when it is absent. For example, a format with no sample MIME type
     * and codecs "avc1.64001F" gives "avc". An AAC MIME type gives "aac", and any other value
     * gives "".
     */
    public static @NonNull String codecName(final @Nullable Format format) {
        String mimeType = format != null && format.sampleMimeType != null ? format.sampleMimeType : "";
        if (mimeType.isEmpty() && format != null) mimeType = format.codecs != null ? format.codecs : "";
        String videoCodec = "";

        if (mimeType.equals(MimeTypes.VIDEO_H265)) {
            videoCodec =  "hevc";
        } else if (mimeType.equals(MimeTypes.VIDEO_H264) || mimeType.startsWith("avc")) {
            videoCodec =  "avc";
        }

        if (mimeType.equals(MimeTypes.AUDIO_AAC)) {
            videoCodec =  "aac";
        }

        return videoCodec;
    }

    @Override
    public void onDroppedSeeksWhileScrubbing(@NonNull final EventTime time, final int count) { }

    @Override
    public void onAudioSinkError(@NonNull final EventTime time, @NonNull final Exception error) { }

    @Override
    public void onAudioCodecError(@NonNull final EventTime time, @NonNull final Exception error) { }

    @Override
    public void onDrmSessionManagerError(@NonNull final EventTime time, @NonNull final Exception error) { }

    @Override
    public void onCues(@NonNull final EventTime time, final List<Cue> cues) { }

    @Override
    public void onIsPlayingChanged(@NonNull final EventTime time, boolean isPlaying) { }

    @Override
    public void onPlaybackParametersChanged(@NonNull final EventTime time, @NonNull final PlaybackParameters playbackParameters) { }

    @Override
    public void onRepeatModeChanged(@NonNull final EventTime eventTime, int i) { }

    @Override
    public void onRenderedFirstFrame(@NonNull final EventTime time, @NonNull final Object o, long renderTimeMs) { }

    @Override
    public void onSurfaceSizeChanged(@NonNull final EventTime time, int width, int height) { }

    @Override
    public void onPlayerReleased(@NonNull final EventTime time) { }

    @Override
    public void onPositionDiscontinuity(@NonNull EventTime time, Player.PositionInfo oldPos, Player.PositionInfo newPos, int reason) {
        // Every discontinuity is reported to the stats, not just seeks.
        stats.onBufferingStarted(time, reason);
        // Only a seek that moves from a positive content position to exactly zero counts as a
        // restart.
        if (reason == Player.DISCONTINUITY_REASON_SEEK &&
                oldPos.contentPositionMs > 0 &&
                newPos.contentPositionMs == 0) {
            if (listener != null) {
                listener.reset(time.realtimeMs);
                // The tracker is re-seeded with the current dimensions, which are read before
                // stats.reset() runs.
                listener.recordFormat(stats.getWidth(), stats.getHeight(), time.realtimeMs);
            }
            stats.reset();
            publishStats();
        }
    }

    @Override
    public void onPlaybackStateChanged(@NonNull final EventTime time, int state) {
        // Reaching READY clears the error that onPlayerError stored.
        if (null != reporter && state == Player.STATE_READY) {
            synchronized (reporter) {
                reporter.lastError = "";
            }
        }
        // State changes still go to the stats when the player is null-free of format or enable
        // events since the last one; otherwise exactly one change is dropped.
        if (!skipStateUpdate) {
            stats.onPlaybackStateChanged(time, state);
        } else {
            skipStateUpdate = false;
        }
    }

    @Override
    public void onPlayerError(@NonNull final EventTime time, @NonNull final PlaybackException error) {
        if (reporter != null) {
            String errorCodeName = error.getErrorCodeName();
            synchronized (reporter) {
                reporter.lastError = errorCodeName;
            }
        }
        Object[] arguments = new Object[0];
        DebugLog.logError(arguments);
        publishStats();
    }

    @Override
    public void onDownstreamFormatChanged(@NonNull final EventTime time, @NonNull final MediaLoadData mediaLoadData) {
        // Only video tracks, or tracks of the default type, with positive dimensions change the
        // resolution.
        if (mediaLoadData.trackFormat != null && (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT || mediaLoadData.trackType == C.TRACK_TYPE_VIDEO)) {
            if (mediaLoadData.trackFormat.width > 0 && mediaLoadData.trackFormat.height > 0) {
                stats.setResolution(mediaLoadData.trackFormat.width, mediaLoadData.trackFormat.height);
                publishStats();
            }
        }
    }

    @Override
    public void onVideoSizeChanged( final EventTime time, final VideoSize videoSize) {
        // Unlike the format callbacks, this does not check that the dimensions are positive.
        stats.setResolution(videoSize.width, videoSize.height);
        publishStats();
    }

    @Override
    public void onLoadError(@NonNull final EventTime time, @NonNull final LoadEventInfo loadEventInfo, @NonNull final MediaLoadData mediaLoadData, @NonNull final IOException error, boolean wasCanceled) {
        DebugLog.logVerbose(new Object[] { loadEventInfo.uri });
        LogHolder.report();
        publishStats();
    }

    @Override
    public void onLoadCompleted(@NonNull final EventTime time, @NonNull final LoadEventInfo loadEventInfo, @NonNull final MediaLoadData mediaLoadData) {
        DebugLog.logVerbose(new Object[] { loadEventInfo.uri });
        // Timing goes to the tracker only for loads whose dataType is 1. Duration stays 0 when
        // either media time is unset.
        if (null != reporter && (1 == mediaLoadData.dataType)) {
            long duration = 0;
            if (mediaLoadData.mediaStartTimeMs != C.TIME_UNSET && mediaLoadData.mediaEndTimeMs != C.TIME_UNSET) {
                duration = mediaLoadData.mediaEndTimeMs - mediaLoadData.mediaStartTimeMs;
            }
            reporter.updateTiming(
                    loadEventInfo.bytesLoaded,
                    loadEventInfo.dataSpec.uri.toString(),
                    loadEventInfo.uri.toString(),
                    duration,
                    mediaLoadData.trackType
            );
        }
        // Throughput of the loaded chunk in Mbit/s, keyed by codec
        if (mediaLoadData.mediaStartTimeMs < 0) return;
        DecimalFormat timeFormat = new DecimalFormat("0.0");
        DecimalFormat speed = new DecimalFormat("0.00");

        final double duration = (mediaLoadData.mediaEndTimeMs - mediaLoadData.mediaStartTimeMs) / 1000.0;
        // The wall-clock load time gives the real-time rate, whereas avgSpeed divides by the media
        // duration of the chunk.
        double loadTime = loadEventInfo.loadDurationMs / 1000.0;
        // The bit count is converted to megabits as a double before the division. For 3,000,000
        // bytes: 24,000,000 / 1024 / 1024 = 22.89, and over 4.0 s that gives about 5.72.
        final double avgSpeed = (loadEventInfo.bytesLoaded * 8.0 / 1024 / 1024) / duration;
        double realTimeSpeed = (loadEventInfo.bytesLoaded * 8.0 / 1024 / 1024) / loadTime;
        codecName(mediaLoadData.trackFormat);
        // The sample key is the format's codecs string, or "" when there is none.
        String codecs = "";
        if (mediaLoadData.trackFormat != null) {
            if (!TextUtils.isEmpty(mediaLoadData.trackFormat.codecs)) codecs = mediaLoadData.trackFormat.codecs;
        }

        stats.getWidth();
        speed.format(duration);
        timeFormat.format(avgSpeed);
        timeFormat.format(realTimeSpeed);
        timeFormat.format(avgSpeed);
        DebugLog.log();
        Map<String, Double> spd = stats.getBandwidthSamples();
        // A later chunk with the same codecs string replaces the earlier value, so the map holds
        // the latest rate per key.
        spd.put(codecs, avgSpeed);
        publishStats();
    }

    @Override
    public void onLoadCanceled(@NonNull final EventTime time, @NonNull final LoadEventInfo loadEventInfo, @NonNull final MediaLoadData mediaLoadData) {
        DebugLog.logVerbose(new Object[] { loadEventInfo.uri });
    }

    @Override
    public void onLoadStarted(@NonNull EventTime eventTime, @NonNull LoadEventInfo loadEventInfo, @NonNull MediaLoadData mediaLoadData) {
        DebugLog.logVerbose(new Object[] { loadEventInfo.uri });
        Uri uri = loadEventInfo.uri;
        String sourceUrl = uri.toString();
        // The source URL is updated on every load start, before the host check.
        stats.setSourceUrl(sourceUrl);
        String thisNode = uri.getHost();
        // The node parsing runs only when the host differs from the last one seen.
        if (thisNode != null && !thisNode.equals(CaptionSettings.lastStreamNode)) {
            CaptionSettings.lastStreamNode = thisNode;
            if (thisNode.endsWith(".cdn.example")) {
                // the last label before the CDN suffix names the stream node
                String foundNode = null;
                // Removes the 12-character suffix and splits the rest on dots. A host whose final
                // label before the suffix is "edge-static-12" yields "edge-static-12", while a
                // label like "edge" yields nothing.
                String[] steps = thisNode.substring(0, thisNode.length() - 12).split("\\.");
                String specificNode = steps[steps.length - 1];
                if (specificNode.matches("[a-z]+-static-\\d+")) foundNode = specificNode;
                // Preferences are written only when the node changes, and apply() saves them
                // asynchronously.
                if (foundNode != null && !foundNode.equals(CaptionSettings.streamNode)) {
                    CaptionSettings.streamNode = foundNode;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
                    prefs.edit().putString("stream_node", CaptionSettings.streamNode).apply();
                }
            }
        }
    }

    @Override
    public void onBandwidthEstimate(final @NonNull EventTime eventTime, final int totalLoadTimeMs, final long totalBytesLoaded, final long bitrateEstimate) {
        final NumberFormat format = new DecimalFormat("0.0");
        // The integer division truncates, so an estimate of 5,900,000 becomes 5.
        int bitrateMbps = (int) bitrateEstimate / 1_000_000;
        Object[] arguments = new Object[]{totalLoadTimeMs, totalBytesLoaded, format.format(bitrateMbps)};
        DebugLog.logVerbose(arguments);
        // Estimates based on 100 ms or less of loading are only logged, not stored.
        if (totalLoadTimeMs > 100) {
            stats.setBitrate(bitrateMbps);
        }
    }

}
