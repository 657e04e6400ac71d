package app.player;

import androidx.media3.common.C;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.hls.ChunkAbortNotifier;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

/**
 * Passes each finished video chunk to the chunk notifier, so the adaptive selection learns the
 * real throughput of every chunk from the stock HLS module.
 */
public final class AnalyticsBridge implements AnalyticsListener {
    public final PlaybackController controller;

    public AnalyticsBridge(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mediaLoadData.dataType != C.DATA_TYPE_MEDIA || mediaLoadData.trackFormat == null) return;
        if (mediaLoadData.trackType != C.TRACK_TYPE_VIDEO && mediaLoadData.trackType != C.TRACK_TYPE_DEFAULT) return;
        ChunkAbortNotifier.notifyChunkHeaderReceived(mediaLoadData.trackFormat, loadEventInfo.loadDurationMs, loadEventInfo.bytesLoaded);
    }
}
