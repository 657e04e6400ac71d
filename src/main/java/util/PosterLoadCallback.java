/*
 * Retrofit callback that passes the items of a fetched page to the poster view; a missing body or
 * a missing item list is ignored.
 */
package util;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.model.ListResponse;
import watch.kino.utility.PosterBackdropView;

/**
 * Hands the page PosterLoader fetched (kind 0 movies, 1 serials) to the empty-list poster wall.
 */
public final class PosterLoadCallback implements Callback<ListResponse> {
    public final PosterBackdropView posterView;
    public final int kind;

    public PosterLoadCallback(PosterBackdropView posterView, int kind) {
        this.posterView = posterView;
        this.kind = kind;
    }

    @Override
    public void onResponse(@NonNull Call<ListResponse> call, @NonNull Response<ListResponse> response) {
        ListResponse body = response.body();
        // Retrofit gives a null body for non-2xx replies, so an HTTP error leaves the poster view
        // untouched.
        if (body != null && body.getItems() != null) {
            posterView.loadPosters(body.getItems());
        }
    }

    /**
     * Network failures are dropped silently, and the poster view is not touched.
     */
    @Override
    public void onFailure(@NonNull Call<ListResponse> call, @NonNull Throwable t) {
    }
}
