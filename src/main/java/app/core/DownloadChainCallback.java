/*
 * Listener for one link of a chain that downloads a list of episodes one at a time. Each instance
 * carries its episode's index, and on success or error it calls helper.downloadFirstAvailable with
 * index + 1, which moves the chain on. Only the first link's success reports through progress, so
 * the notice appears once.
 */
package app.core;

import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.download.DownloadChoiceListener;
import app.loader.LoadingHandler;
import app.util.DownloadHelper2;
import watch.kino.model.MediaItem3;

/**
 * One step of a multi-episode download. After the first episode is queued, the "download
 * started" notice is shown; either way the chain goes on with the next episode.
 */
public final class DownloadChainCallback implements DownloadChoiceListener {

    public final DownloadHelper2 helper;
    public final int index;
    public final LoadingHandler progress;
    public final MediaItem3 item;
    public final AppCompatActivity activity;
    public final View anchorView;
    public final ArrayList<Pair<String, Pair<Integer, Integer>>> episodes;

    public DownloadChainCallback(DownloadHelper2 helper, int index, LoadingHandler progress, MediaItem3 item,
                                 AppCompatActivity activity, View anchorView,
                                 ArrayList<Pair<String, Pair<Integer, Integer>>> episodes) {
        this.helper = helper;
        this.index = index;
        this.progress = progress;
        this.item = item;
        this.activity = activity;
        this.anchorView = anchorView;
        this.episodes = episodes;
    }

    @Override
    public void onSuccess() {
        // Example with episodes 0, 1 and 2: success at 0 calls progress.onSuccess and then asks
        // for 1. Success at 1 or 2 asks for the next index without the notice.
        if (index == 0) {
            progress.onSuccess();
        }
        helper.downloadFirstAvailable(item, activity, anchorView, episodes, index + 1);
    }

    @Override
    public void onError() {
        // An error still advances, so one failed episode does not stop the rest. If episode 0
        // fails, this callback never calls progress.onSuccess.
        helper.downloadFirstAvailable(item, activity, anchorView, episodes, index + 1);
    }
}
