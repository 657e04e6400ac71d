/*
 * Defers a task that needs both a legacy session stub and a PlayerWrapper. run calls the first
 * wrapper task for kind 0 and the second for any other kind, passing both captured values in that
 * order.
 */
package androidx.media3.session;

public final class StubWrapperRunnable implements Runnable {
    public final int kind;
    public final MediaSessionLegacyStub stub;
    public final PlayerWrapper playerWrapper;

    public StubWrapperRunnable(final MediaSessionLegacyStub stub, final PlayerWrapper playerWrapper, final int kind) {
        this.kind = kind;
        this.stub = stub;
        this.playerWrapper = playerWrapper;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaSessionLegacyStub.runFirstWrapperTask(this.stub, this.playerWrapper);
                return;
            default:
                MediaSessionLegacyStub.runSecondWrapperTask(this.stub, this.playerWrapper);
                return;
        }
    }
}
