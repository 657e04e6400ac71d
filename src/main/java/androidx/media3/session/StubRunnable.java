/*
 * Defers a no-argument task on a legacy session stub. run calls the first stub task for kind 0 and
 * the second for any other kind, using the stub captured at construction.
 */
package androidx.media3.session;

public final class StubRunnable implements Runnable {
    public final int kind;
    public final MediaSessionLegacyStub stub;

    public StubRunnable(final MediaSessionLegacyStub stub, final int kind) {
        this.kind = kind;
        this.stub = stub;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaSessionLegacyStub.runFirstStubTask(this.stub);
                return;
            default:
                MediaSessionLegacyStub.runSecondStubTask(this.stub);
                return;
        }
    }
}
