/*
 * An RxJava observer created per load with the loader's generation at that moment. It writes the
 * loader's flags and the activity's fields directly, then hands the final list to showHistory.
 * onSubscribe ignores the Disposable, so cancelling a load relies on the generation check.
 */
package observers;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.core.CachedList;
import app.logging.DebugLog;
import app.util.RecentListCache;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import loader.HistoryLoader;
import watch.kino.activity.ISeeActivity;
import watch.kino.model.MediaItem3;
import watch.kino.model.PagedResponse;

/**
 * Kind 5: receives ISeeActivity's zipped movies and serials reply. The list is ordered by the
 * chosen type, saved as that type's cached copy and shown. Replies of an older load (generation)
 * are dropped. On failure the cached copy is shown if there is one, else the error dialog.
 */
public final class ResultObserver implements Observer<Pair<PagedResponse, PagedResponse>> {
    /**
     * A copy of loader.generation taken when the load began; a mismatch means a newer load or a
     * cancellation has replaced this one.
     */
    public final int generation;
    public final HistoryLoader loader;
    public final int kind;
    public final String type;

    public ResultObserver(int generation, HistoryLoader loader, int kind, String type) {
        this.generation = generation;
        this.loader = loader;
        this.kind = kind;
        this.type = type;
    }

    private static List<MediaItem3> itemsOf(PagedResponse response) {
        // A missing page or a null list becomes a fresh empty list, so the concatenation below
        // never meets null.
        return response == null || response.getItems() == null ? new ArrayList<>() : response.getItems();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Pair<PagedResponse, PagedResponse> result) {
        ISeeActivity activity = loader.activity;
        if (generation != loader.generation || activity.isFinishing()) {
            return;
        }
        // Setting active keeps any later cached copy from HistoryFetchTask from replacing this
        // network list.
        loader.active = true;
        loader.moviesReady = true;
        loader.serialsReady = true;
        loader.cachedType = type;
        List<MediaItem3> movies = itemsOf(result.first);
        List<MediaItem3> serials = itemsOf(result.second);
        ArrayList<MediaItem3> items = new ArrayList<>();
        // Example: for "serials_movies" with 3 serials and 2 movies the list is the 3 serials,
        // then the 2 movies; every other type puts movies first.
        if ("serials_movies".equals(type)) {
            items.addAll(serials);
            items.addAll(movies);
        } else {
            items.addAll(movies);
            items.addAll(serials);
        }
        if ("recent".equals(type)) {
            // For "recent" the activity then reorders the merged list in place.
            activity.sortByLastWatched(items);
        }
        loader.page = 1;
        // Only the "serials" list pages; a full first page of 20 suggests that more exist.
        loader.hasMore = "serials".equals(type) && serials.size() >= HistoryLoader.PAGE_SIZE;
        CachedList copy = new CachedList();
        copy.time = System.currentTimeMillis();
        // The cache gets its own copy of the list, so later changes to items do not reach the
        // saved object.
        copy.items = new ArrayList<>(items);
        android.content.Context context = activity.getApplicationContext();
        // Saving runs off this thread through RecentListCache and uses the application context,
        // which outlives the activity.
        RecentListCache.executeAsync(() -> RecentListCache.saveCache(context, RecentListCache.listFileName(type), copy));
        // Clearing the flag makes the 6 s failsafe in RefreshTask return early if it still runs.
        activity.recentShown = false;
        activity.cancelPendingRefresh();
        ((TextView) activity.binding.statusText).setVisibility(View.GONE);
        activity.showHistory(items);
    }

    @Override
    public void onError(Throwable e) {
        ISeeActivity activity = loader.activity;
        if (generation != loader.generation || activity.isFinishing()) {
            return;
        }
        // Errors of a replaced load are ignored above, so only the current load logs its error and
        // stops the spinners.
        DebugLog.logError(e.toString());
        ((SwipeRefreshLayout) activity.binding.swipeLayout).setRefreshing(false);
        activity.setLoading(false);
        // The error dialog appears only when loadRecentCopy returns false.
        if (!activity.loadRecentCopy()) {
            activity.showError("Ошибка!", type);
        }
    }

    @Override
    public void onComplete() {
    }
}
