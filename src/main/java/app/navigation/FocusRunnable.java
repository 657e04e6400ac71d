/*
 * Runs a deferred focus step for the navigation helper, chosen by type. Type 0 selects the first
 * grid cell and focuses the grid. Any other type clears the helper's focusLocked flag so focus
 * handling can proceed again.
 */
package app.navigation;

import watch.kino.gui.catalog.CatalogGridView;

public final class FocusRunnable implements Runnable {
    public final int type;
    public final NavigationMenuHelper owner;

    public FocusRunnable(NavigationMenuHelper owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                NavigationMenuHelper navigationMenuHelper = this.owner;
                ((CatalogGridView) navigationMenuHelper.views.gridView).setSelection(0);
                ((CatalogGridView) navigationMenuHelper.views.gridView).requestFocus();
                return;
            default:
                this.owner.focusLocked = false;
                return;
        }
    }
}
