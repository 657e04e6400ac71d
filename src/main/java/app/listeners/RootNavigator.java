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
     * Reloads the root list at this position with the filter's current fansub, dubbing, quality
     * and content filter.
     */
    public void playEpisode(int position) {
        final RootActivity activity_ = activity;
        final ListState listState = activity_.rootState;
        final String fansub = listState.filter.getFansub();
        final String dubbing = listState.filter.getDubbing();
        final String quality = listState.filter.getQuality();
        final ContentFilter content = listState.filter.getContentFilter();
        activity_.presenter.loadPage(position, fansub, dubbing, quality, content, false);
    }
}
