/*
 * Handles list scrolling for several screens, chosen by mode. Modes 0 and 1 act only when
 * scrolling stops, loading pages around the visible range of the bookmark or collection grid. Mode
 * 2 asks the history loader to load through the last visible row on every scroll. Other modes
 * request the next page of search results once the end of the list comes into view.
 */
package app.listeners;

import android.widget.AbsListView;

import androidx.appcompat.app.AppCompatActivity;

import watch.kino.activity.BookmarkActivity;
import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.SearchActivity;

public final class ScrollListener implements AbsListView.OnScrollListener {

    public final int mode;

    public final AppCompatActivity activity;

    public ScrollListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                final ISeeActivity iSeeActivity = (ISeeActivity) activity;
                // With firstVisibleItem 10 and 6 visible rows, the last visible index is 15.
                iSeeActivity.historyLoader.loadUntil((firstVisibleItem + visibleItemCount) - 1);
                break;
            default:
                // Load the next result page once the end of the list is reached
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    final SearchActivity searchActivity = (SearchActivity) activity;
                    // onScroll fires again and again while the end stays visible, so the next page
                    // is requested only when no load is running and more pages remain.
                    if (!searchActivity.isLoading && searchActivity.hasMorePages) {
                        searchActivity.search(searchActivity.currentPage + 1, searchActivity.query, false);
                    }
                }
                break;
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (mode) {
            case 0:
                // A scrollState of 0 is SCROLL_STATE_IDLE, so loading waits until a drag or fling
                // ends instead of running on every scroll frame.
                if (scrollState == 0) {
                    final BookmarkActivity bookmarkActivity = (BookmarkActivity) activity;
                    BookmarkActivity.loadAdjacentPages(bookmarkActivity, bookmarkActivity.gridView.getFirstVisiblePosition(), bookmarkActivity.gridView.getLastVisiblePosition());
                    break;
                }
                break;
            case 1:
                // Same idle-only loading as mode 0, for the collections grid.
                if (scrollState == 0) {
                    final CollectionsActivity collectionsActivity = (CollectionsActivity) activity;
                    CollectionsActivity.loadAdjacentPages(collectionsActivity, collectionsActivity.gridView.getFirstVisiblePosition(), collectionsActivity.gridView.getLastVisiblePosition());
                    break;
                }
                break;
            default:
                break;
        }
    }

    private void onScrollB(AbsListView list, int mFirstItem, int mVisibleCount, int mTotalCount) {
    }

    private void onScrollA(AbsListView list, int mFirstItem, int mVisibleCount, int mTotalCount) {
    }

    private void onScrollStateB(AbsListView list, int scrollState) {
    }

    private void onScrollStateA(AbsListView list, int scrollState) {
    }
}
