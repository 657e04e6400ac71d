/*
 * On a swipe-to-refresh gesture, keeps the spinner showing and reloads the ISeeActivity history.
 * The reload uses the history's current type filter, so a refresh keeps the filter in place.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import watch.kino.activity.ISeeActivity;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ISeeActivity activity;

    public RefreshListener(ISeeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        ISeeActivity activity = this.activity;
        ((SwipeRefreshLayout) activity.binding.swipeLayout).setRefreshing(true);
        activity.loadHistory(activity.history.getTypeFilter());
    }
}
