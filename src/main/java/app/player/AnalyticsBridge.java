/*
 * ExoPlayer analytics listener that handles only video size changes, passing width, height and a
 * timestamp to the throughput tracker held in the shared player state.
 */
package app.player;

import android.os.SystemClock;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Passes each change of the rendered video size to the throughput tracker at once, so the
 * resolution graph steps where the picture changed rather than at the next one-second sample.
 */
public final class AnalyticsBridge implements AnalyticsListener {
    public final PlaybackController controller;

    public AnalyticsBridge(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do not shift
        // the recorded times.
        controller.globals.playerState.analytics.recordFormat(videoSize.width, videoSize.height, SystemClock.elapsedRealtime());
    }
}
