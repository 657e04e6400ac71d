/*
 * Turns the pull-to-refresh spinner of the sidebar controller's views on or off, depending only on
 * the kind fixed at construction.
 */
package app.navigation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Posted when the catalogue list is reset: kind 1 shows the pull-to-refresh spinner, others hide it. */
public final class RefreshRunnable implements Runnable {

    public final SidebarController owner;
    public final int kind;

    public RefreshRunnable(SidebarController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) owner.views.refreshLayout;
        // Skipped when the layout is null; any kind other than 1, such as 0, turns the spinner
        // off.
        if (refreshLayout != null) refreshLayout.setRefreshing(kind == 1);
    }
}
