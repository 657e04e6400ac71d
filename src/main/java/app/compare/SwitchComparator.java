package app.compare;

import androidx.media3.exoplayer.offline.Download;

import java.util.Comparator;

/**
 * Comparator chosen by kind; kind 4 orders the downloads of one title on the Downloads screen by
 * the time each was added.
 */
public final class SwitchComparator implements Comparator<Object> {
    public final int kind;

    public SwitchComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return Long.compare(((Download) a).startTimeMs, ((Download) b).startTimeMs);
    }
}
