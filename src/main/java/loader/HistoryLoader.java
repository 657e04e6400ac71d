/*
 * The shared state of one list screen. ISeeActivity, ResultObserver, HistoryFetchTask and
 * RefreshTask read and write its public fields directly, and its only work of its own is loading
 * further pages of the serials list.
 */
package loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.scheduler.Schedulers;
import executor.ExecutorPools;
import io.reactivex.disposables.CompositeDisposable;
import watch.kino.App;
import watch.kino.activity.ISeeActivity;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaItem3;
import watch.kino.model.PagedResponse;
import watch.kino.model.ShowState;

/**
 * Load state of ISeeActivity's list. Each load bumps generation, so replies of older loads are
 * dropped. The "serials" list is paged (20 a page); loadUntil fetches further pages as the grid
 * nears its end.
 */
public final class HistoryLoader {
    public static final int PAGE_SIZE = 20;

    public final Context context;
    public final ShowState state;
    public final ISeeActivity activity;
    public final ApiInterface api;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * RefreshTask increments this to abandon a load; every reply compares its own copy against
     * this before touching the screen.
     */
    public int generation;
    /**
     * True once the network reply of the current generation has been shown.
     */
    public boolean active;
    public boolean moviesReady;
    public boolean serialsReady;
    /**
     * Type whose list is shown (or being read from the disk cache).
     */
    public String cachedType;
    /**
     * The last page shown of the paged list; reset to 1 when a fresh reply arrives.
     */
    public int page = 1;
    /**
     * True while the last page came back full; a short or empty page ends paging.
     */
    public boolean hasMore;
    /**
     * Blocks a second page request while one is in flight.
     */
    public boolean pageLoading;

    public ISeeActivity getActivity() {
        return activity;
    }

    public HistoryLoader(Context context, ShowState state, ISeeActivity activity) {
        this.context = context;
        this.state = state;
        this.activity = activity;
        // The API client is fetched once, at construction.
        this.api = App.getApiService();
    }

    /**
     * Requests the next page of the paged list once position is within five cells of its end.
     */
    public void loadUntil(int position) {
        List<MediaItem3> items = state.getItems();
        // Paging runs only after the current load's network list is shown, and only for "serials".
        // Example: with 40 items, positions 35 and up send a request and position 34 does not.
        if (!active || pageLoading || !hasMore || !"serials".equals(cachedType) || items == null
                || position < items.size() - 5) {
            return;
        }
        pageLoading = true;
        // Captured so that a reply arriving after a newer load began gets dropped.
        int requestGeneration = generation;
        // page is advanced only once a reply is accepted, so a failed or dropped request leaves it
        // unchanged.
        int nextPage = page + 1;
        // The subscription goes into disposables so clearing them cancels it. An error only clears
        // pageLoading, so page and hasMore stay and the next scroll near the end asks for the same
        // page again.
        disposables.add(ExecutorPools.ioPool.asObservable(api.getHistory("serials", 1, nextPage, PAGE_SIZE))
                .observeOn(Schedulers.getScheduler())
                .subscribe(response -> {
                    // Cleared before the generation check so that a dropped reply does not block
                    // later requests.
                    pageLoading = false;
                    if (requestGeneration != generation || activity.isFinishing()) {
                        return;
                    }
                    List<MediaItem3> next = ((PagedResponse) response).getItems();
                    page = nextPage;
                    // Example: 20 items keeps paging on and 7 turns it off; a null list also ends
                    // it.
                    hasMore = next != null && next.size() >= PAGE_SIZE;
                    if (next != null && !next.isEmpty()) {
                        // A new list is built from the shown items plus this page and handed to
                        // showHistory, rather than appended to the state's list in place.
                        ArrayList<MediaItem3> all = new ArrayList<>(state.getItems());
                        all.addAll(next);
                        activity.showHistory(all);
                    }
                }, error -> pageLoading = false));
    }
}
