/*
 * Connects the details request to PlayerActivityHelper.startPlayback and passes through the
 * season, episode, video number and item id captured at construction. Every outcome ends in
 * exactly one startPlayback call, so playback resumes whether or not the request works.
 */
package callback;

import app.player.PlayerActivityHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaItem3;

/**
 * Item details asked for when the player is restored: starts playback with the fresh item, or
 * with none (the cached details) when the request fails.
 */
public final class ItemDetailsCallback implements Callback<ItemResponse> {
    public final PlayerActivityHelper helper;
    public final int season;
    public final int episode;
    public final int videoNo;
    public final int itemId;

    public ItemDetailsCallback(PlayerActivityHelper helper, int season, int episode, int videoNo, int itemId) {
        this.helper = helper;
        this.season = season;
        this.episode = episode;
        this.videoNo = videoNo;
        this.itemId = itemId;
    }

    @Override
    public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
        // The item is null when the status is not 2xx or the body is empty, and also when the body
        // holds no item.
        MediaItem3 item = response.isSuccessful() && response.body() != null ? response.body().getItem() : null;
        helper.startPlayback(item, season, episode, videoNo, itemId);
    }

    @Override
    public void onFailure(Call<ItemResponse> call, Throwable t) {
        // A transport failure is treated the same as a rejected reply.
        helper.startPlayback(null, season, episode, videoNo, itemId);
    }
}
