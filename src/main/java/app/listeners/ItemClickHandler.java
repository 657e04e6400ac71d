package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.util.PlaybackUtils;
import watch.kino.activity.CollectionActivity;
import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.EpisodeActivity;
import watch.kino.model.MediaInfo;
import watch.kino.model.MediaItem4;

/**
 * Grid clicks by mode: 2 opens the clicked collection of CollectionsActivity in CollectionActivity
 * (extras "id" and "title"); 3 plays the clicked episode of EpisodeActivity.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int mode;

    public ItemClickHandler(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 2: {
                CollectionsActivity activity = (CollectionsActivity) target;
                MediaInfo collection = (MediaInfo) activity.watchState.getEpisodes().get(position);
                if (collection.getId() == null) {
                    return;
                }
                activity.startActivity(new Intent(activity, CollectionActivity.class)
                        .putExtra("id", collection.getId().intValue())
                        .putExtra("title", collection.getTitle()));
                return;
            }
            default: {
                EpisodeActivity activity = (EpisodeActivity) target;
                MediaItem4 episode = (MediaItem4) activity.episodeAdapter.items.get(position);
                PlaybackUtils.loadAndPlay(activity, activity.watchState.getSelectedItem(),
                        activity.watchState.getSelectedSeason().getNumber(), episode.getNumber(), -1, true);
            }
        }
    }
}
