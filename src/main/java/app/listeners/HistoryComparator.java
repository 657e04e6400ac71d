/*
 * Compares MediaItem3 entries by looking up each item's id in the shared timestamp map. Both kinds
 * compute the same result. An item with a null id counts as 0, the same as one missing from the
 * map. The map is read on every comparison, not copied.
 */
package app.listeners;

import java.util.Comparator;
import java.util.HashMap;

import watch.kino.activity.ISeeActivity;
import watch.kino.model.MediaItem3;
import watch.kino.utility.HistorySyncWorker;

// Sorts items by their timestamp in the map, newest first; missing entries count as 0
public final class HistoryComparator implements Comparator {

    public final int kind;

    public final HashMap timestamps;

    public HistoryComparator(HashMap hashMap, int i) {
        this.kind = i;
        this.timestamps = hashMap;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        int i2 = this.kind;
        HashMap timestamps = this.timestamps;
        MediaItem3 item = (MediaItem3) obj;
        MediaItem3 item2 = (MediaItem3) obj2;
        switch (i2) {
            case 0:
                int i3 = ISeeActivity.DEFAULT_POSITION;
                Long l2 = null;
                Long l3 = item.getId() != null ? (Long) timestamps.get(item.getId()) : null;
                Long l4 = item2.getId() != null ? (Long) timestamps.get(item2.getId()) : null;
                long j2 = l3 != null ? l3.longValue() : 0L;
                if (l4 != null) {
                    l2 = l4;
                }
                // The arguments are reversed to give descending order. Example: a maps to 5000 and
                // b to 9000, so compare(a, b) = Long.compare(9000, 5000) = 1 and b sorts first.
                return Long.compare(l2 != null ? l2.longValue() : 0L, j2);
            default:
                int i4 = HistorySyncWorker.MAX_WORKS_PER_RUN;
                Long l5 = null;
                Long l6 = item.getId() != null ? (Long) timestamps.get(item.getId()) : null;
                Long l7 = item2.getId() != null ? (Long) timestamps.get(item2.getId()) : null;
                long j3 = l6 != null ? l6.longValue() : 0L;
                if (l7 != null) {
                    l5 = l7;
                }
                return Long.compare(l5 != null ? l5.longValue() : 0L, j3);
        }
    }
}
