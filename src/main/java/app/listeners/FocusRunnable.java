/*
 * Runs one of two actions on the shared NavigationMenuHelper, chosen by mode. Mode 0 takes the
 * pending loader out of the helper's ListState, clears the field, and then runs it, so each stored
 * loader runs at most once. Any other mode takes focus off the catalog grid and moves it into the
 * navigation drawer, trying the selected menu entry first, then the default page entry, then any
 * focusable child.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import app.content.ListState;
import app.navigation.NavigationMenuHelper;
import app.views.ViewHolder;

import watch.kino.gui.catalog.CatalogGridView;

public final class FocusRunnable implements Runnable {

    public final int mode;

    public final NavigationMenuHelper holder;

    public FocusRunnable(NavigationMenuHelper holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final ListState listState = holder.filters;
                final DispatchRunnable downloadTask = listState.loader;
                // The field is cleared before the loader runs, so a second run of this runnable
                // during or after that call finds null and does nothing.
                listState.loader = null;
                if (downloadTask != null) {
                    downloadTask.run();
                }
                break;
            default:
                final ViewHolder views = holder.views;
                final CatalogGridView gridView = (CatalogGridView) views.gridView;
                if (gridView != null) {
                    gridView.clearFocus();
                }
                final ListState currentPage = holder.filters;
                ((NavigationView) views.navigationView).requestFocus();
                // Focus the selected menu entry, else the default page, else anything focusable
                View selectedView = NavigationMenuHelper.findMenuItemView(currentPage.selectedMenuId, (NavigationView) views.navigationView);
                if (selectedView == null || !selectedView.requestFocus()) {
                    final int defaultPage = currentPage.currentPage;
                    // A currentPage of 0 counts as no default page, so the fallback goes straight
                    // to the deep focus search.
                    if (defaultPage != 0) {
                        selectedView = NavigationMenuHelper.findMenuItemView(defaultPage, (NavigationView) views.navigationView);
                    } else {
                        selectedView = null;
                    }
                    if (selectedView == null || !selectedView.requestFocus()) {
                        NavigationMenuHelper.requestFocusDeep((NavigationView) views.navigationView);
                    }
                }
                break;
        }
    }
}
