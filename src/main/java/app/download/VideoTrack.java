package app.download;

import androidx.media3.common.Format;

/**
 * One rendition per distinct resolution. Unlike TrackOption, trackIndex is an actual position
 * inside the group.
 */
public final class VideoTrack {
    /** Track group index within the renderer's track groups. */
    public final int groupIndex;
    /** Track index within the track group. */
    public final int trackIndex;
    /** Format metadata of the track. */
    public final Format format;

    /** Creates a video track with group index, track index and format. */
    public VideoTrack(int groupIndex, int trackIndex, Format format) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.format = format;
    }
}
