/*
 * Immutable holder for an index, a media3 Format and a start time, each set once in the
 * constructor.
 */
package app.player.adaptive;

public final class SegmentInfo {
    public final int index;
    public final androidx.media3.common.Format format;
    public final long startUs;

    public SegmentInfo(int index, androidx.media3.common.Format format, long startUs) {
        this.index = index;
        this.format = format;
        this.startUs = startUs;
    }
}
