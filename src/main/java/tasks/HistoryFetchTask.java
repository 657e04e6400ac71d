/*
 * A Runnable run off the main thread that links the disk cache to the screen: the read happens on
 * the thread it runs on, and the display is posted to the activity's handler.
 */
package tasks;

import android.content.Context;

import java.util.ArrayList;

import app.core.CachedList;
import app.util.RecentListCache;
import loader.HistoryLoader;

/**
 * Reads the cached list of a type off the main thread and shows it while the network reply of
 * the same load (generation) has not arrived yet.
 */
public final class HistoryFetchTask implements Runnable {
    public final HistoryLoader loader;
    public final Context context;
    public final String type;
    public final int generation;

    public HistoryFetchTask(HistoryLoader loader, Context context, String type, int generation) {
        this.loader = loader;
        this.context = context;
        this.type = type;
        this.generation = generation;
    }

    @Override
    public void run() {
        CachedList cached = RecentListCache.readCache(context, RecentListCache.listFileName(type));
        // A missing or empty cache shows nothing and leaves the loading state as it is.
        if (cached == null || cached.items == null || cached.items.isEmpty()) {
            return;
        }
        // The checks sit inside the posted block, not before posting, because the network reply
        // may land between the read and the post running.
        loader.activity.handler.post(() -> {
            // Skipped when a newer load began, when the network list is already shown (active), or
            // when the activity is closing.
            if (loader.generation != generation || loader.active || loader.activity.isFinishing()) {
                return;
            }
            // Records which type's list is on screen; loadUntil checks the same field before
            // paging.
            loader.cachedType = type;
            // A copy is passed, so the shown list is not the cached object itself.
            loader.activity.showHistory(new ArrayList<>(cached.items));
        });
    }
}
