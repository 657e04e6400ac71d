/*
 * Handles D-pad keys on the catalog screen, with the behaviour picked by the type given at
 * construction. Type 0 works on the grid: it finds where the selected cell sits from the column
 * count. Left at the start of a row opens the start drawer, and up in the first row moves focus to
 * the sort spinner or the toolbar actions. Any other type opens the drawer on left while the
 * listened view has focus. Key codes 21 and 19 are KEYCODE_DPAD_LEFT and KEYCODE_DPAD_UP, action 0
 * is ACTION_DOWN, and 8388611 is Gravity.START.
 */
package app.navigation;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.logging.LogHolder;
import app.views.ViewHolder;
import watch.kino.R;
import watch.kino.activity.RootActivity;
import watch.kino.gui.catalog.CatalogGridView;

public final class FocusKeyListener implements View.OnKeyListener {
    public final int type;
    public final SidebarController controller;

    public FocusKeyListener(SidebarController controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        final SidebarController controller = this.controller;
        switch (this.type) {
            case 0:
                LogHolder.log.d(new Object[]{Integer.valueOf(keyCode)});
                int selectedItemPosition = ((CatalogGridView) controller.views.gridView).getSelectedItemPosition();
                ViewHolder viewHolder = controller.views;
                int numColumns = ((CatalogGridView) viewHolder.gridView).getNumColumns();
                // This also holds when the column count is unknown or nothing is selected
                // (position -1). With 4 columns, positions 0, 4 and 8 count as row starts and 5
                // does not.
                boolean atRowStart = numColumns <= 0 || selectedItemPosition <= 0 || selectedItemPosition % numColumns == 0;
                // A selection is required. With 4 columns, positions 0 to 3 are the first row;
                // with an unknown column count, any selected position counts.
                boolean inFirstRow = selectedItemPosition >= 0 && (numColumns <= 0 || selectedItemPosition < numColumns);
                RootActivity host = controller.host;
                // D-pad left at the start of a row opens the drawer
                if (atRowStart && keyCode == 21 && event.getAction() == 0) {
                    DrawerLayout drawerLayout = (DrawerLayout) controller.context.findViewById(R.id.drawer_layout);
                    // If the drawer is already open, control falls through to the up-key check,
                    // which fails for key 21, so the event is not consumed.
                    if (drawerLayout != null && !drawerLayout.isDrawerOpen(8388611)) {
                        drawerLayout.openDrawer(8388611);
                        NavigationMenuHelper navigationMenuHelper = host.keyNavigator;
                        navigationMenuHelper.syncCheckedItem();
                        return true;
                    }
                }
                // D-pad up in the first row moves focus to the spinner or the toolbar
                if (inFirstRow && keyCode == 19 && event.getAction() == 0) {
                    // The left half of the first row prefers the spinner: with 4 columns,
                    // positions 0 and 1 qualify (1 < 4/2).
                    if (atRowStart || (numColumns > 0 && selectedItemPosition < numColumns / 2)) {
                        Spinner spinner = (Spinner) viewHolder.sortSpinner;
                        if (spinner != null && spinner.getVisibility() == 0) {
                            // The spinner's requestFocus result is returned as is, and the toolbar
                            // is not tried even when focus fails.
                            return ((Spinner) viewHolder.sortSpinner).requestFocus();
                        }
                    }
                    NavigationMenuHelper keyNavigator = host.keyNavigator;
                    Toolbar toolbar = (Toolbar) keyNavigator.activity.findViewById(R.id.my_toolbar);
                    View primaryAction = toolbar != null ? toolbar.findViewById(R.id.action_search) : null;
                    View secondaryAction = toolbar != null ? toolbar.findViewById(R.id.action_filter) : null;
                    // The search action is tried first, then the filter action. If neither takes
                    // focus, the navigator's visible spinner or else its title view is focused,
                    // and the result of that last attempt is returned.
                    if ((primaryAction == null || !NavigationMenuHelper.focusView(primaryAction)) && (secondaryAction == null || !NavigationMenuHelper.focusView(secondaryAction))) {
                        ViewHolder navigatorViews = keyNavigator.views;
                        View target = (Spinner) navigatorViews.sortSpinner;
                        if (target == null || target.getVisibility() != 0) {
                            target = (TextView) navigatorViews.titleView;
                        } else {
                            target = (Spinner) navigatorViews.sortSpinner;
                        }
                        if (target == null || !NavigationMenuHelper.focusView(target)) {
                            return false;
                        }
                        return true;
                    }
                    return true;
                }
                return false;
            default:
                // Other types react only to left presses while the listened view itself holds
                // focus.
                if (view.hasFocus() && keyCode == 21 && event.getAction() == 0) {
                    ((DrawerLayout) controller.context.findViewById(R.id.drawer_layout)).openDrawer(8388611);
                    return true;
                }
                return false;
        }
    }
}
