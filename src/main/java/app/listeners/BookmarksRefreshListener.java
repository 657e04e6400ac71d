/*
 * Handles a swipe-to-refresh gesture on the bookmarks screen by showing the refresh spinner and
 * then asking the activity to reload its bookmarks.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import watch.kino.activity.BookmarksActivity;

public final class BookmarksRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final BookmarksActivity activity;

    public BookmarksRefreshListener(BookmarksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        final BookmarksActivity activity_ = activity;
        // The spinner is switched on before the reload call starts.
        activity_.refreshLayout.setRefreshing(true);
        activity_.loadBookmarks();
    }
}
