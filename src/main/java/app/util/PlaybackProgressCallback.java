/*
 * Retrofit callback for a playback report request. On a successful response, and only when the
 * action is not "playback_completion", it records locally that progress was sent and stores the
 * episode position. Both success and failure then notify the optional RefreshCallback, passing
 * false only for "playback_completion".
 */
package app.util;

import androidx.appcompat.app.AppCompatActivity;

import app.refresh.RefreshCallback;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlayerSettings;

public final class PlaybackProgressCallback implements retrofit2.Callback {
    public final String action;
    public final AppCompatActivity activity;
    public final String source;
    /**
     * Playback position in milliseconds.
     */
    public final int position;
    public final MediaItem3 item;
    public final PlayerSettings info;
    public final boolean resume;
    public final RefreshCallback callback;

    public PlaybackProgressCallback(String action, AppCompatActivity activity, String source, int position, MediaItem3 item, PlayerSettings info, boolean resume, RefreshCallback callback) {
        this.action = action;
        this.activity = activity;
        this.source = source;
        this.position = position;
        this.item = item;
        this.info = info;
        this.resume = resume;
        this.callback = callback;
    }

    @Override
    public final void onFailure(retrofit2.Call call, Throwable th) {
        RefreshCallback callback = this.callback;
        if (callback != null) {
            callback.onFinished(!this.action.equals("playback_completion"));
        }
    }

    @Override
    public final void onResponse(retrofit2.Call call, retrofit2.Response response) {
        // Progress is saved only when response.raw().isSuccessful() holds and the action is not
        // "playback_completion".
        if (response.raw().isSuccessful() && !this.action.equals("playback_completion")) {
            // Truncates to whole seconds: 65432 ms becomes 65 s, which is recorded as 65000 ms.
            int seconds = this.position / 1000;
            AppUtils.markPlaybackSent(this.activity, this.source, seconds * 1000L);
            // Season, episode and translation come from the player settings, so progress is stored
            // per translation.
            PlaybackUtils.setEpisodeProgress(this.item, this.resume, this.info.getSeason(), this.info.getEpisode(), this.info.getTranslation(), seconds);
        }
        RefreshCallback callback = this.callback;
        if (callback != null) {
            callback.onFinished(!this.action.equals("playback_completion"));
        }
    }
}
