/*
 * Turns a service method's RequestCall into its return value in one of two modes. Mode 0 returns
 * whatever the call adapter produces. Any other mode treats the method as a suspend function: it
 * adapts the call to an ApiCall and takes the continuation from the last argument. It then
 * registers a CancelHandler for the call on a cancellable continuation and enqueues the call with
 * a ResumeCallback wrapping that continuation.
 */
package watch.kino.api2;

public final class SuspendCallAdapter extends ServiceMethod {
    public final int mode;
    public final CallAdapter responseConverter;

    public SuspendCallAdapter(PlaybackSettings playback, u4.j_2 requestFactory, BandwidthEstimator bandwidthEstimator, CallAdapter callAdapter, int i) {
        super(playback, requestFactory, bandwidthEstimator);
        this.mode = i;
        this.responseConverter = callAdapter;
    }

    @Override
    public final Object adapt(RequestCall requestCall, Object[] objArr) {
        switch (this.mode) {
            case 0:
                return this.responseConverter.adapt(requestCall);
            default:
                ApiCall apiCall = (ApiCall) this.responseConverter.adapt(requestCall);
                // The last argument of a suspend function is its continuation.
                L2.d_2 continuation = (L2.d_2) objArr[objArr.length - 1];
                try {
                    j4.h_2 cancellableContinuation = new j4.h_2(1, D4.m_2.l(continuation));
                    cancellableContinuation.s();
                    cancellableContinuation.u(new CancelHandler(apiCall, 2));
                    apiCall.enqueue(new ResumeCallback(cancellableContinuation, 2));
                    return cancellableContinuation.r();
                } catch (Exception e) {
                    // If building the continuation or enqueuing throws, the exception is passed to
                    // Network.resume with the original continuation and suspension is reported.
                    Network.resume(e, continuation);
                    return M2.a.COROUTINE_SUSPENDED;
                }
        }
    }
}
