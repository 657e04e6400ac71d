package app.player.adaptive;

/**
 * Immutable holder; every field is final and set once in the constructor.
 */
public final class SegmentInfo {
    public final int index;
    public final V.o_2 format;
    public final long startUs;

    public SegmentInfo(int index, V.o_2 format, long startUs) {
        this.index = index;
        this.format = format;
        this.startUs = startUs;
    }
}
