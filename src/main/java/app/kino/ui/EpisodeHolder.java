package app.kino.ui;

import android.widget.ImageView;
import android.widget.TextView;

import watch.kino.utility.PixabayImageView;
import watch.kino.utility.WatchProgressView;

// EpisodeHolder (для episode_item)
public final class EpisodeHolder {
    /**
     * Views of one episode_item row, stored as its tag.
     */
    public PixabayImageView poster;
    public WatchProgressView progress;
    public TextView title;
    public TextView duration;
    public TextView audio;
    public TextView hdrBadge;
    public TextView tracks;
    public TextView languages;
    public ImageView watched;
}
