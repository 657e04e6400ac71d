/*
 * Mutable state shared by the list controller: the API client, page tracker, navigation flag and
 * the selected menu item, type and spinner position.
 */
package app.content;

import watch.kino.R;
import java.util.ArrayList;
import java.util.HashSet;

import io.reactivex.disposables.CompositeDisposable;

import app.listeners.DispatchRunnable;

import app.util.PageTracker;

import watch.kino.api.ApiInterface;
import retrofit2.Call;
import watch.kino.model.ShowState;

public final class ListState {
     public final CompositeDisposable cache;
     public DispatchRunnable loader;
     public ShowState filter;
     public final PageTracker selection;
     public int currentPage;
     public boolean navigating;
     public Call currentRequest;
     public ApiInterface api;
     public int selectedMenuId;
     public int typeIndex;
     public int positionIndex;

    public ListState() {
        this.cache = new CompositeDisposable();
        this.selectedMenuId = R.id.mtypes;
        this.typeIndex = 1;
        // -1 means no position chosen yet; onMenuItemSelected maps it to 0.
        this.positionIndex = -1;
        PageTracker tracker = new PageTracker();
        // Page tracking starts at page 1 with empty sets; loadItems checks loadedPages to skip
        // pages already fetched.
        tracker.page = 1;
        tracker.offset = 0;
        new HashSet();
        tracker.loadedPages = new HashSet();
        tracker.items = new ArrayList();
        tracker.seenIds = new HashSet();
        new ArrayList();
        this.selection = tracker;
        this.currentPage = 0;
        this.navigating = false;
    }
}
