/*
 * Pull-to-refresh handler for the catalogue: it empties the grid through the controller, then asks
 * the root activity's presenter for page 1 using the filter held in the activity's root state.
 */
package app.navigation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.content.ListState;
import watch.kino.activity.RootActivity;

/**
 * The catalog grid's click listener and pull-to-refresh: a refresh empties the grid and reloads
 * page 1 with the current filter.
 */
public final class SidebarCatalogClickListener implements CatalogClickListener, SwipeRefreshLayout.OnRefreshListener {

    public final SidebarController controller;

    public SidebarCatalogClickListener(SidebarController controller) {
        this.controller = controller;
    }

    @Override
    public void onRefresh() {
        // Cleared first, so the old items are gone before the new page is requested.
        controller.resetGrid();
        RootActivity activity = controller.host;
        ListState st = activity.rootState;
        activity.presenter.loadItems(1, st.filter.getMediaFilter(), st.filter.getSortKey(), st.filter.getSearchQuery(),
                st.filter.getPaging(), true);
    }
}
