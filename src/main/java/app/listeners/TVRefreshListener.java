/*
 * Pull-to-refresh handler for TVActivity. It shows the spinner, schedules the loading indicator to
 * hide, and enqueues the TV request.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.CallbackHandler;
import app.util.LoadingIndicators;
import watch.kino.activity.TVActivity;

public final class TVRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final TVActivity activity;

    public TVRefreshListener(TVActivity tVActivity) {
        this.activity = tVActivity;
    }

    @Override
    public void onRefresh() {
        TVActivity activity = this.activity;
        activity.swipeRefresh.setRefreshing(true);
        LoadingIndicators.scheduleHide(activity.loadingIndicator);
        // The request start time goes to the CallbackHandler, together with the value 26.
        long currentTimeMillis = System.currentTimeMillis();
        activity.api.getTV().enqueue(new CallbackHandler(activity, currentTimeMillis, 26));
    }
}
