/*
 * A Retrofit callback that only logs the outcome of a watch-status request and changes no state.
 */
package handlers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;
import watch.kino.model.WatchStatusResponse;

/**
 * Result of marking an item watched once playback has ended: only logged.
 */
public final class StatusCallback implements Callback<WatchStatusResponse> {
    public final int kind;

    public StatusCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(Call<WatchStatusResponse> call, Response<WatchStatusResponse> response) {
        WatchStatusResponse body = response.body();
        // An error response has a null body, so the watched flag logs as null while the HTTP code
        // still shows.
        Timber.d("mark watched %s %s", response.code(), body != null ? body.getWatched() : null);
    }

    @Override
    public void onFailure(Call<WatchStatusResponse> call, Throwable t) {
        // Network and parsing failures are logged at warn level with their stack trace; nothing is
        // retried.
        Timber.w(t, "mark watched");
    }
}
