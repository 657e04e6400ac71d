/*
 * Turns a Retrofit reply into a single yes/no for a BooleanCallback and logs failures; each call
 * reports exactly once, through whichever of the two methods Retrofit invokes.
 */
package app.listeners;

import app.callbacks.BooleanCallback;
import app.logging.LogHolder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the item-details reply after a watch or subscribe toggle (kind 3): true for a
 * successful reply with a body, false otherwise.
 */
public final class WatchToggleCallback implements Callback {

    public final BooleanCallback callback;
    public final int kind;

    public WatchToggleCallback(BooleanCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // An HTTP error status and an empty body both count as failure.
        callback.onResult(response.isSuccessful() && response.body() != null);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Network and conversion errors are logged, then reported as false like a bad reply.
        LogHolder.logError(t.toString());
        callback.onResult(false);
    }
}
