/*
 * Routes HLS chunk callbacks into bandwidth bookkeeping and the adaptive track selection, reached
 * through the controller's eventListener and its playerRef reference. A missing listener, a null
 * reference or a cleared referent each count as having no selection. A header event turns the
 * bytes and time into a measured-rate-to-bitrate ratio. A ratio of 4 or more marks an up-switch
 * request and is not recorded. Other samples feed a per-format BandwidthTracker, and the tracker's
 * estimate divided by the bitrate goes into ratioHistory. An abort passes the format to the
 * selection and posts a SwitchRunnable to the UI thread.
 */
package app.player;

import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.hls.ChunkAbortNotifier;

import java.lang.ref.Reference;

import app.logging.DebugLog;
import app.info.BandwidthTracker;
import app.tasks.SwitchRunnable;
import watch.kino.model.PlaybackStats;
import watch.kino.player.BandwidthAdaptiveTrackSelection;
import watch.kino.player.BandwidthListener;
import watch.kino.player.TimeAnchor;

// Feeds HLS chunk download events into bandwidth tracking and the active track selection
public final class HlsChunkListener implements ChunkAbortNotifier.Listener {
    /**
     * The listener is read from this controller on every call, so a replaced or cleared
     * eventListener takes effect at once.
     */
    public final PlaybackController activity;

    public HlsChunkListener(PlaybackController activity) {
        this.activity = activity;
    }

    @Override
    public long getConnectionSpeedBps() {
        // 0 while no listener is attached
        BandwidthListener listener = activity.eventListener;
        return listener != null ? listener.currentSpeed() : 0L;
    }

    @Override
    public boolean isPlaybackEstablished() {
        // Established once the selection has been playing for at least 25 seconds
        BandwidthListener listener = activity.eventListener;
        boolean established = false;
        if (listener != null) {
            Reference ref = listener.playerRef;
            BandwidthAdaptiveTrackSelection selection;
            if (ref != null) {
                selection = (BandwidthAdaptiveTrackSelection) ref.get();
            } else {
                selection = null;
            }
            if (selection != null
                    && (selection.sessionStartMs > 0L ? System.currentTimeMillis() - selection.sessionStartMs : 0L) >= 25000L) {
                established = true;
            }
        }
        return established;
    }

    @Override
    public void onChunkAborted(Format format) {
        // Chunk aborted: notify the active track selection
        PlaybackStats.markUpdated();
        PlaybackController controller = this.activity;
        BandwidthListener listener = controller.eventListener;
        if (listener != null) {
            Reference ref = listener.playerRef;
            BandwidthAdaptiveTrackSelection selection;
            if (ref != null) {
                selection = (BandwidthAdaptiveTrackSelection) ref.get();
            } else {
                selection = null;
            }
            if (selection != null) selection.requestFormatSwitch(format);
        }
        // The runnable is posted even when there is no listener or selection.
        controller.host.runOnUiThread(new SwitchRunnable(this, 29));
    }

    @Override
    public void onChunkHeaderReceived(Format format, long elapsedMs, long bytesLoaded) {
        // Record new bandwidth data and log
        BandwidthListener listener = activity.eventListener;
        // The positive elapsedMs check keeps the ratio below from dividing by zero.
        if (listener != null && format != null && elapsedMs > 0L && bytesLoaded > 0L) {
            int bitrate = format.bitrate;
            if (bitrate > 0) {
                double bytes = bytesLoaded;
                // Ratio of the measured download rate to the advertised bitrate
                double calculatedRatio = 8000.0 * bytes / elapsedMs / bitrate;
                Reference ref = listener.playerRef;
                BandwidthAdaptiveTrackSelection selection;
                if (ref != null) {
                    selection = (BandwidthAdaptiveTrackSelection) ref.get();
                } else {
                    selection = null;
                }
                if (selection != null && format.height > 0) {
                    if (calculatedRatio >= 4.0) {
                        // Only the first fast chunk of a run is logged, while the request
                        // timestamp is refreshed by every fast chunk.
                        if (selection.upSwitchRequestMs <= 0L) {
                            Object[] args = {format.width, format.height, calculatedRatio,
                                    selection.currentIndex, selection.getFormat(selection.currentIndex).width};
                            DebugLog.w(args);
                        }
                        selection.upSwitchRequestMs = System.currentTimeMillis();
                    } else if (selection.upSwitchRequestMs > 0L && calculatedRatio <= 1.0) {
                        Object[] args = {format.width, format.height, calculatedRatio,
                                System.currentTimeMillis() - selection.upSwitchRequestMs};
                        DebugLog.v(args);
                        selection.upSwitchRequestMs = 0L;
                        selection.switchWindowEndMs = System.currentTimeMillis() + 120000L;
                    }
                }
                // Log abnormally high download and skip recording it
                if (calculatedRatio >= 4.0) {
                    Object[] args = {format.id, format.width, format.height, bytesLoaded,
                            bytes / 1.048576E06, calculatedRatio};
                    DebugLog.w(args);
                    return;
                }
            }

            // Record to the per-format bandwidth tracker
            String key = BandwidthListener.formatKey(format);
            TimeAnchor stats = (TimeAnchor) listener.formatStats.get(key);
            long now = SystemClock.elapsedRealtime();
            // A format seen for the first time gets a tracker seeded with its advertised bitrate,
            // or 0 if none is given; a format seen before only has its anchor moved to the current
            // elapsed realtime.
            if (stats == null) {
                // Initialize stats for this format
                long advertisedBitrate = (format.bitrate > 0) ? format.bitrate : 0L;
                BandwidthTracker tracker = new BandwidthTracker(advertisedBitrate);
                stats = new TimeAnchor(tracker, now);
                listener.formatStats.put(key, stats);
            } else {
                stats.anchorUs = now;
            }
            stats.clockRef.addSample(elapsedMs, bytesLoaded);

            // Access updated estimate
            long trackerEstimate = stats.clockRef.getEstimate();
            long formatBitrate = format.bitrate;

            // Both values must be positive for a ratio to be formed; an estimate of 1500000
            // against a bitrate of 1000000 adds 1.5, with the chunk's elapsed seconds as the first
            // argument.
            if (formatBitrate > 0L && trackerEstimate > 0L) {
                // Calc ratio and add it to the bandwidth history
                double ratio = (double) trackerEstimate / formatBitrate;
                listener.ratioHistory.addSample(elapsedMs / 1000.0, ratio);

                Object[] args = {format.id, format.width, format.height, bytesLoaded,
                        bytesLoaded / 1.048576E06, trackerEstimate, formatBitrate, ratio};
                DebugLog.v(args);
            }
        }
    }
}
