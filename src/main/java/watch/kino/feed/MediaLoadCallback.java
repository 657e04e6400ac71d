/*
 * Retrofit callback that turns any outcome of the item request into exactly one mergeItemDetails
 * call, so the loader hears back whether the request succeeds or not.
 */
package watch.kino.feed;

import app.player.EpisodeLoader;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;

/**
 * Fresh item details for the link refresh: merged into the queue by the loader, with no item when
 * the request fails.
 */
public final class MediaLoadCallback implements Callback<ItemResponse> {
    public final EpisodeLoader loader;
    public final MediaEntry entry;
    /**
     * Passed through untouched; the loader gets back the same entry and status it queued the
     * request with.
     */
    public final int status;

    public MediaLoadCallback(EpisodeLoader loader, MediaEntry entry, int status) {
        this.loader = loader;
        this.entry = entry;
        this.status = status;
    }

    @Override
    public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
        // A non-2xx reply or an empty body yields null, the same as a network failure.
        MediaItem3 item = response.isSuccessful() && response.body() != null ? response.body().getItem() : null;
        loader.mergeItemDetails(item, entry, status);
    }

    @Override
    public void onFailure(Call<ItemResponse> call, Throwable t) {
        // Failures are not reported separately: the loader only sees a missing item.
        loader.mergeItemDetails(null, entry, status);
    }
}
