/*
 * Reacts to item selection in one of several ways, chosen by mode. Modes 0 to 2 respond to the
 * focused grid cell by loading the pages around the visible range, or the history up to the last
 * visible cell. Mode 3 sends a change of sidebar position to the presenter. Other modes pass the
 * position to an episode details controller. Clearing the selection does nothing in any mode.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.content.ListState;
import app.navigation.SidebarController;
import app.util.EpisodeDetailsController;

import watch.kino.activity.BookmarkActivity;
import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.ISeeActivity;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {

    public final int mode;

    public final Object target;

    public SelectionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                final BookmarkActivity bookmarkActivity = (BookmarkActivity) target;
                // The selected cell is stored on the activity before the neighbouring pages are
                // loaded.
                bookmarkActivity.selectedPosition = position;
                BookmarkActivity.loadAdjacentPages(bookmarkActivity, bookmarkActivity.gridView.getFirstVisiblePosition(), bookmarkActivity.gridView.getLastVisiblePosition());
                break;
            case 1:
                final CollectionsActivity collectionsActivity = (CollectionsActivity) target;
                CollectionsActivity.loadAdjacentPages(collectionsActivity, collectionsActivity.gridView.getFirstVisiblePosition(), collectionsActivity.gridView.getLastVisiblePosition());
                break;
            case 2:
                final ISeeActivity iSeeActivity = (ISeeActivity) target;
                iSeeActivity.selectedPosition = position;
                // History is loaded through the last visible cell, not only the selected one, so
                // every cell on screen is covered.
                iSeeActivity.historyLoader.loadUntil(((GridView) iSeeActivity.binding.gridView).getLastVisiblePosition());
                break;
            case 3:
                final SidebarController sidebarController = (SidebarController) target;
                ListState lastFilter = sidebarController.filters;
                // Selecting the same position again is ignored. positionIndex is updated before
                // the presenter call, and the presenter also receives the current menu id from the
                // shared state.
                if (position != lastFilter.positionIndex) {
                    lastFilter.positionIndex = position;
                    sidebarController.host.presenter.onMenuItemSelected(lastFilter.selectedMenuId, position);
                }
                break;
            default:
                ((EpisodeDetailsController) target).selectEpisode(position);
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            default:
                break;
        }
    }

    private void onSelectE(AdapterView parent) {
    }

    private void onSelectD(AdapterView parent) {
    }

    private void onSelectC(AdapterView parent) {
    }

    private void onSelectB(AdapterView parent) {
    }

    private void onSelectA(AdapterView parent) {
    }
}
