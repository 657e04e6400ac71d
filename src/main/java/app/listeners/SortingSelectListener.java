/*
 * Handles choices from a sorting spinner on the collections or history screen, chosen by mode. The
 * list is reloaded only when the chosen name differs from the stored one or when the screen has no
 * adapter yet. In that case the name is saved in the screen's state, the list reloads, and the
 * spinner position is written to preferences under a key for each screen.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.ISeeActivity;

public final class SortingSelectListener implements AdapterView.OnItemSelectedListener {

    public final int mode;

    public final AppCompatActivity activity;

    public final String[] names;

    public final SharedPreferences preferences;

    public SortingSelectListener(AppCompatActivity activity, String[] names, SharedPreferences preferences, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.names = names;
        this.preferences = preferences;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                final CollectionsActivity collectionsActivity = (CollectionsActivity) activity;
                // A null adapter means nothing has been loaded yet, so even a choice equal to the
                // stored sorting triggers the first load. After that, choosing the same entry
                // again does nothing.
                if (!collectionsActivity.watchState.getCollectionSorting().equals(names[position]) || collectionsActivity.collectionsAdapter == null) {
                    collectionsActivity.watchState.setCollectionSorting(names[position]);
                    collectionsActivity.loadPage(1, collectionsActivity.watchState.getCollectionSorting());
                    preferences.edit().putInt("collection_sorting_pos", position).apply();
                }
                break;
            default:
                final ISeeActivity iSeeActivity = (ISeeActivity) activity;
                if (!iSeeActivity.history.getTypeFilter().equals(names[position]) || iSeeActivity.gridAdapter == null) {
                    // scrollToTop is set only when an adapter already exists, that is, on a reload
                    // rather than the first load. The selection is also reset to the first row.
                    iSeeActivity.scrollToTop = iSeeActivity.gridAdapter != null;
                    iSeeActivity.selectedPosition = 0;
                    iSeeActivity.history.setTypeFilter(names[position]);
                    iSeeActivity.loadHistory(iSeeActivity.history.getTypeFilter());
                    preferences.edit().putInt("history_sorting_pos", position).apply();
                }
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    private void onSortB(AdapterView parent) {
    }

    private void onSortA(AdapterView parent) {
    }
}
