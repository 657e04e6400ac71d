/*
 * Index of one segment within a count, plus its download percentage, which is NaN when the total
 * is zero or less (250 of 1000 gives 25).
 */
package watch.kino.player;

public final class SegmentProgress {
    public final int index, count;
    public final float percent;

    public SegmentProgress(int index, int count, long received, long total) {
        this.index = index;
        this.count = count;
        this.percent = total > 0 ? (received * 100f) / total : Float.NaN;
    }
}
