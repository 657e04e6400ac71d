/*
 * Immutable record of one track's Format and its group and track indices, used to sort tracks
 * before rows are built.
 */
package watch.kino.player;

import androidx.media3.common.Format;

public final class TrackEntry {
	public final int groupIndex, trackIndex;
	public final Format format;

	public TrackEntry(int groupIndex, int trackIndex, Format format) {
		this.groupIndex = groupIndex;
		this.trackIndex = trackIndex;
		this.format = format;
	}
}
