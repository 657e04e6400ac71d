/*
 * Retrofit callback that carries everything needed to start playback once item details arrive.
 * Both outcomes first check that the shared ShowState still marks this requestId and that the
 * activity is not finishing; otherwise the reply is dropped silently. A successful reply with an
 * item starts the player with the stored season, serie, episode and trailer flag. An HTTP error,
 * an empty body or a network failure all show the same error dialog.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.ShowState;

/**
 * Details asked for by loadAndPlay: the fresh item is played, unless a newer request took this
 * one's place or the activity is finishing.
 */
public final class ItemDetailsCallback implements Callback<ItemResponse> {
    public final ShowState state;
    public final long requestId;
    public final Activity activity;
    public final MediaItem3 item;
    public final long startTime;
    public final int season;
    public final int serie;
    public final int episode;
    public final SharedPreferences preferences;
    public final String player;
    public final boolean isTrailer;

    public ItemDetailsCallback(ShowState state, long requestId, Activity activity, MediaItem3 item, long startTime,
                               int season, int serie, int episode, SharedPreferences preferences, String player,
                               boolean isTrailer) {
        this.state = state;
        this.requestId = requestId;
        this.activity = activity;
        this.item = item;
        this.startTime = startTime;
        this.season = season;
        this.serie = serie;
        this.episode = episode;
        this.preferences = preferences;
        this.player = player;
        this.isTrailer = isTrailer;
    }

    @Override
    public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
        // The mark is checked first, so a reply to a request that a newer one replaced neither
        // shows a dialog nor starts a second player.
        if (!state.isMarked(requestId) || activity.isFinishing()) return;
        // A non-2xx response, a null body or a body without an item all become null here and lead
        // to the error dialog.
        MediaItem3 details = response.isSuccessful() && response.body() != null ? response.body().getItem() : null;
        if (details == null) {
            DialogUtils.showInfo(activity, "Ошибка загрузки данных!");
            return;
        }
        // startTime is the caller's clock reading, so this logs the round trip in milliseconds.
        Timber.v("getItemDetails %d ms", System.currentTimeMillis() - startTime);
        PlaybackUtils.startPlayer(activity, details, season, serie, episode, isTrailer);
    }

    @Override
    public void onFailure(Call<ItemResponse> call, Throwable t) {
        if (!state.isMarked(requestId) || activity.isFinishing()) return;
        Timber.e(t, "getItemDetails");
        DialogUtils.showInfo(activity, "Ошибка загрузки данных!");
    }
}
