/*
 * Handles a swipe-to-refresh gesture on the collections screen by showing the spinner and
 * reloading from page 1 with the sorting held in the activity's watch state.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import watch.kino.activity.CollectionsActivity;

public final class CollectionsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final CollectionsActivity activity;

    public CollectionsRefreshListener(CollectionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        final CollectionsActivity activity_ = activity;
        activity_.swipeRefreshLayout.setRefreshing(true);
        activity_.loadPage(1, activity_.watchState.getCollectionSorting());
    }
}
