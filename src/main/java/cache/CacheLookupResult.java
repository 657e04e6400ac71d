/*
 * Sends a follow-up request only after a first one succeeds. A non-2xx reply or a transport
 * failure of the first is handed to callback as if it were the final answer, so callback can
 * receive the first call's response. kind is stored but never read here.
 */
package cache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chains two server calls (kind 9): once the first succeeds, the next call is enqueued with the
 * final callback. A failure of the first goes straight to that callback.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CacheLookupResult implements Callback {

    public final Call next;
    public final Callback callback;
    public final int kind;

    public CacheLookupResult(Call next, Callback callback, int kind) {
        this.next = next;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            next.enqueue(callback);
        } else {
            callback.onResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        callback.onFailure(call, t);
    }
}
