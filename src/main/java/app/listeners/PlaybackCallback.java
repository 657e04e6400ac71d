/*
 * Passes the result of a Retrofit item request to LegacyPlayerActivity.onItemLoaded, together with
 * the entry, index, count and start time captured when the request was made. On failure or an
 * empty body the item is passed as null, so both outcomes end in the same call.
 */
package app.listeners;

import watch.kino.activity.LegacyPlayerActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;

public final class PlaybackCallback implements Callback {

    public final LegacyPlayerActivity activity;

    public final MediaEntry model;

    public final int index;

    public final int count;

    public final long startTime;

    public PlaybackCallback(LegacyPlayerActivity activity, MediaEntry model, int selectedIndex, int selectedCount, long time) {
        this.activity = activity;
        this.model = model;
        this.index = selectedIndex;
        this.count = selectedCount;
        this.startTime = time;
    }

    @Override
    public final void onFailure(Call call, Throwable error) {
        LegacyPlayerActivity.onItemLoaded(activity, null, model, index, count, startTime);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        final ItemResponse response_ = (ItemResponse) response.body();
        // Retrofit gives a null body for unsuccessful responses, so those are reported the same
        // way as failures.
        final MediaItem3 result = response_ != null ? response_.getItem() : null;
        LegacyPlayerActivity.onItemLoaded(activity, result, model, index, count, startTime);
    }
}
