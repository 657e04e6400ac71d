package app.listeners;

import app.content.ListState;

import watch.kino.activity.RootActivity;
import watch.kino.filter.ContentFilter;

public final class RootNavigator {

    public final RootActivity activity;

    public RootNavigator(RootActivity activity) {
        this.activity = activity;
    }

    /**
     * Reloads the root list at this position with the filter's current section, sort key, search
     * query and content filter.
     */
    public void playEpisode(int position) {
        final RootActivity activity_ = activity;
        final ListState listState = activity_.rootState;
        final String fansub = listState.filter.getMediaFilter();
        final String dubbing = listState.filter.getSortKey();
        final String quality = listState.filter.getSearchQuery();
        final ContentFilter content = listState.filter.getPaging();
        activity_.presenter.loadItems(position, fansub, dubbing, quality, content, false);
    }
}
