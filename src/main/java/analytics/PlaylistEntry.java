package analytics;

import androidx.media3.common.Timeline;

import androidx.media3.exoplayer.source.MediaSource;

/* Represents a playlist entry with window index and media period. */
public final class PlaylistEntry {
    /**
     * Fields are final, so a timeline change is applied by building a new entry.
     */
    public final int windowIndex;
    public final Timeline timeline;
    public final MediaSource.MediaPeriodId mediaPeriodId;

    /** Constructs a PlaylistEntry with the given window index, timeline, and media period. */
    public PlaylistEntry(int windowIndex, Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId) {
        this.mediaPeriodId = mediaPeriodId;
        this.timeline = timeline;
        this.windowIndex = windowIndex;
    }
}
