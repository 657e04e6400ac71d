/*
 * Reacts to scrolling of the catalog grid. On each scroll it reschedules a poster prefetch task
 * and asks the controller whether another page should load. It asks again when the scroll comes to
 * rest. The controller supplies the adapter and the paging check, so the listener keeps no state
 * of its own.
 */
package app.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.kino.ui.PosterAdapter2;
import app.video.EventTask;
import watch.kino.gui.catalog.CatalogGridView;

public final class CatalogScrollListener extends RecyclerView.OnScrollListener {
    public final SidebarController controller;

    public CatalogScrollListener(SidebarController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        SidebarController controller = this.controller;
        // State 0 is RecyclerView.SCROLL_STATE_IDLE, so a fling that ends near the loaded end
        // still gets a page check once motion stops.
        if (newState == 0) {
            controller.loadNextPageIfNeeded();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        SidebarController controller = this.controller;
        CatalogAdapter posterCatalogAdapter = (CatalogAdapter) controller.views.adapter;
        // A released adapter is skipped, but the page check below still runs.
        if (posterCatalogAdapter != null && !posterCatalogAdapter.released) {
            PosterAdapter2 posterAdapter2 = posterCatalogAdapter.posters;
            View view = posterAdapter2.prefetchParent;
            if (view != null) {
                // The task is cancelled on the view it was posted to, which can differ from the
                // current grid, so at most one prefetch from this path waits in the queue.
                EventTask eventTask = posterAdapter2.pendingPrefetch;
                if (eventTask != null) view.removeCallbacks(eventTask);
            }
            CatalogGridView gridView = posterCatalogAdapter.gridView;
            posterAdapter2.prefetchParent = gridView;
            gridView.post(posterAdapter2.pendingPrefetch = new EventTask(posterAdapter2, gridView, 12));
        }
        controller.loadNextPageIfNeeded();
    }
}
