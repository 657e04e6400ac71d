/*
 * Comparator that casts both arguments to Download and sorts them in ascending order of
 * DownloadAdapter.episodeSortKey. Any other argument type throws ClassCastException.
 */
package app.compare;

import androidx.media3.exoplayer.offline.Download;

import java.util.Comparator;

/**
 * Comparator chosen by kind; kind 4 orders the downloads of one title on the Downloads screen by
 * season and episode (DownloadAdapter.episodeSortKey).
 */
public final class SwitchComparator implements Comparator<Object> {
    public final int kind;

    public SwitchComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        // Long.compare avoids the overflow that subtracting two long keys and narrowing the result
        // to int could cause.
        return Long.compare(app.download.DownloadAdapter.episodeSortKey((Download) a), app.download.DownloadAdapter.episodeSortKey((Download) b));
    }
}
