package analytics;

import V.F_2;

import app.media.s;

/* Represents a playlist entry with window index and media period. */
public final class PlaylistEntry {
    /**
     * Fields are final, so a timeline change is applied by building a new entry.
     */
    public final int windowIndex;
    public final F_2 timeline;
    public final s mediaPeriodId;

    /** Constructs a PlaylistEntry with the given window index, timeline, and media period. */
    public PlaylistEntry(int windowIndex, F_2 timeline, s mediaPeriodId) {
        this.mediaPeriodId = mediaPeriodId;
        this.timeline = timeline;
        this.windowIndex = windowIndex;
    }
}
