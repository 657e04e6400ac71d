/*
 * Wraps another ApiCall, forwarding isCanceled, cancel, execute and request straight to it.
 * enqueue instead hands the delegate a g1_2 built with code 5, this call and the caller's
 * callback. clone keeps the same executor but clones the delegate, so the copy gets its own
 * delegate.
 */
package watch.kino.api2;

import com.google.android.gms.internal.measurement.g1_2;

import java.io.IOException;
import java.util.concurrent.Executor;

public final class ExecutorCall implements ApiCall {
    public final Executor callbackExecutor;
    public final ApiCall delegate;

    public ExecutorCall(Executor executor, ApiCall apiCall) {
        this.callbackExecutor = executor;
        this.delegate = apiCall;
    }

    @Override
    public final boolean isCanceled() {
        return this.delegate.isCanceled();
    }

    @Override
    public final void cancel() {
        this.delegate.cancel();
    }

    @Override
    public final ApiResponse execute() throws IOException {
        return this.delegate.execute();
    }

    @Override
    public final void enqueue(ApiCallback apiCallback) {
        this.delegate.enqueue(new g1_2(5, this, apiCallback, false));
    }

    @Override
    public final u4.K_2 request() {
        return this.delegate.request();
    }

    @Override
    public final ApiCall clone() {
        return new ExecutorCall(this.callbackExecutor, this.delegate.clone());
    }
}
