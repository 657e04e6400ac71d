package app.download;

import androidx.media3.common.Format;

/**
 * One choice per track group. The download step treats trackIndex - 1 as the highest position it
 * may pick in the group.
 */
public final class TrackOption {
    /** Track group index within the renderer's track groups. */
    public final int groupIndex;
    /** Number of tracks in the track group. */
    public final int trackIndex;
    /** Format metadata of the group's first track. */
    public final Format format;

    /** Creates a track option with group index, track count and format. */
    public TrackOption(int groupIndex, int trackIndex, Format format) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.format = format;
    }
}
