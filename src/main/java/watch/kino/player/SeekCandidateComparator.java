/*
 * Orders seek candidates for the scrubber. Kind 0 sorts positions by distance from the scrubber's
 * current position, and other kinds sort track entries by priority.
 */
package watch.kino.player;

import java.util.Comparator;

public final class SeekCandidateComparator implements Comparator {
    public final int kind;
    public final Object target;

    public SeekCandidateComparator(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Object t = target;
        switch (kind) {
            case 0:
                Long a = (Long) o1;
                Long b = (Long) o2;
                ThumbnailScrubber scrubber = (ThumbnailScrubber) t;
                long distA = Math.abs(a.longValue() - scrubber.currentPosition);
                long distB = Math.abs(b.longValue() - scrubber.currentPosition);
                // Ties go to the later position. With the current position at 5000, the values
                // 6000 and 4000 are both 1000 away, so 6000 sorts first.
                return distA != distB ? Long.compare(distA, distB) : Long.compare(b.longValue(), a.longValue());
            default:
                TrackEntry af = (TrackEntry) o1;
                TrackEntry bf = (TrackEntry) o2;
                // Sorts in ascending order of getTrackPriority, using the target string as the
                // second argument.
                return Integer.compare(TrackSelectionView.getTrackPriority(af.format, (String) t), TrackSelectionView.getTrackPriority(bf.format, (String) t));
        }
    }
}
