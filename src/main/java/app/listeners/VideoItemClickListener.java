/*
 * Starts playback of the clicked video row and records the row as the activity's selected
 * position. Clicks that come less than 1000 ms after the previous one are only logged. The row
 * position is passed to loadAndPlay as a one-based number.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.ui.CallbackHandler;

import app.util.PlaybackUtils;

import app.logging.LogHolder;

import watch.kino.activity.VideoActivity;

import watch.kino.model.MediaItem3;

public final class VideoItemClickListener implements AdapterView.OnItemClickListener {
    public final VideoActivity activity;
    public final MediaItem3 video;

    public VideoItemClickListener(VideoActivity activity, MediaItem3 video) {
        this.activity = activity;
        this.video = video;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoActivity activity = this.activity;
        activity.selectedPosition = position;
        // Elapsed time is measured against the previous click before lastUpdate is overwritten;
        // for example, clicks at 10000 and 10600 ms give 600, so the second is ignored.
        long elapsed = System.currentTimeMillis() - activity.lastUpdate;
        activity.lastUpdate = System.currentTimeMillis();
        if (elapsed < 1000 || activity.lastUpdate == 0L) {
            Object[] args = {elapsed};
            LogHolder.tag("VideoActivity");
            CallbackHandler.logVerbose(args);
            return;
        }
        // Rows are zero-based, so row 0 is sent as 1; the two -1 arguments and false are passed as
        // they stand.
        PlaybackUtils.loadAndPlay(activity, video, -1, -1, position + 1, false);
    }
}
