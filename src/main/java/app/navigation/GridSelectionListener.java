/*
 * Runnable that forwards each selection change to the sidebar controller, which decides whether
 * another page is needed; run does the same whatever kind was stored.
 */
package app.navigation;

/**
 * Run by CatalogGridView when its selected cell changes (kind 0): the catalogue asks for the next
 * page once the selection nears the end of the loaded items.
 */
public final class GridSelectionListener implements Runnable {
    public final SidebarController controller;
    public final int kind;

    public GridSelectionListener(SidebarController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        controller.loadNextPageIfNeeded();
    }
}
