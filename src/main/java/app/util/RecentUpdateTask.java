/*
 * Runnable with two behaviours. Mode 0 passes the item to AppUtils.handleItem. Any other mode
 * updates the recent list stored in "isee_recent.json" via RecentListCache.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.core.CachedList;
import watch.kino.model.MediaItem3;

public final class RecentUpdateTask implements Runnable {
    public final int mode;
    public final Context context;
    public final MediaItem3 item;

    public RecentUpdateTask(Context context, MediaItem3 item, int mode) {
        this.mode = mode;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppUtils.handleItem(this.context, this.item);
                return;
            default: {
                // moves the item to the front of the stored recent list, keeping at most 30 entries
                Context context = this.context;
                MediaItem3 item = this.item;
                // Locking RecentListCache.class serializes this read-modify-write with any other
                // code that locks the same class.
                synchronized (RecentListCache.class) {
                    CachedList cache = RecentListCache.readCache(context, "isee_recent.json");
                    if (cache == null) {
                        cache = new CachedList();
                        cache.items = new ArrayList();
                    } else if ((List) cache.items == null) {
                        cache.items = new ArrayList();
                    } else {
                        // All edits below act on a new ArrayList rather than the list object
                        // returned by readCache.
                        cache.items = new ArrayList((List) cache.items);
                    }
                    for (int i = 0; i < ((List) cache.items).size(); i++) {
                        MediaItem3 it = (MediaItem3) ((List) cache.items).get(i);
                        // item.getId() must be non-null. Null entries are skipped, and only the
                        // first matching id is removed before the item is reinserted at the front.
                        if (it != null && item.getId().equals(it.getId())) {
                            ((List) cache.items).remove(i);
                            break;
                        }
                    }
                    ((List) cache.items).add(0, item);
                    // A list that already holds 30 items and gains a new one reaches 31.
                    // subList(0, 30) then drops the oldest, last entry.
                    if (((List) cache.items).size() > 30) {
                        cache.items = new ArrayList(((List) cache.items).subList(0, 30));
                    }
                    cache.time = System.currentTimeMillis();
                    RecentListCache.saveRecent(context, cache);
                }
                return;
            }
        }
    }
}
