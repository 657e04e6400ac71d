/*
 * Ties the drawer's open and close events to focus and loading on the catalog screen. Opening
 * marks the selected filter's menu item as checked and makes the drawer focusable; on a television
 * the key navigator also resyncs the checked item. Closing undoes the focusability, runs a load
 * parked in the shared list state's loader slot and moves focus back to the catalog grid. All of
 * the closing work is skipped while the controller is busy.
 */
package app.navigation;

import watch.kino.R;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.listeners.DispatchRunnable;
import app.content.ListState;
import app.util.AppUtils;
import watch.kino.activity.RootActivity;
import watch.kino.gui.catalog.CatalogGridView;

public final class DrawerToggleListener extends ActionBarDrawerToggle {
    public final SidebarController controller;

    public DrawerToggleListener(SidebarController controller, AppCompatActivity activity, DrawerLayout layout, Toolbar toolbar) {
        super(activity, layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.controller = controller;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        final SidebarController controller = this.controller;
        // While busy, the drawer stays focusable and any parked loader stays in its slot for a
        // later close.
        if (controller.busy) {
            return;
        }
        RootActivity host = controller.host;
        host.setDrawerFocusability(false);
        ListState filters = host.keyNavigator.filters;
        // Run the load that was deferred while the drawer was open
        DispatchRunnable loader = filters.loader;
        // The slot is emptied before the call, so each parked loader runs once; a loader set again
        // during the run waits for the next close.
        filters.loader = null;
        if (loader != null) {
            loader.run();
        }
        ((CatalogGridView) controller.views.gridView).requestFocus();
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        final SidebarController controller = this.controller;
        NavigationView navigation = (NavigationView) controller.views.navigationView;
        if (navigation != null) {
            // The checked item comes from the menu id stored in the controller's list state.
            navigation.setCheckedItem(controller.filters.selectedMenuId);
        }
        RootActivity host = controller.host;
        host.setDrawerFocusability(true);
        // On a television the key navigator sets the checked item again and posts a follow-up task
        // to the navigation view.
        if (AppUtils.isTelevision(controller.context)) {
            NavigationMenuHelper navigationMenuHelper = host.keyNavigator;
            navigationMenuHelper.syncCheckedItem();
        }
    }
}
