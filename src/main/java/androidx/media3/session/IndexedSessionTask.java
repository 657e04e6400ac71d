/*
 * Binds a legacy session stub and an int index into a SessionTask. When run with a controller, it
 * calls the first indexed task for kind 0 and the second for any other kind, passing the
 * controller before the index.
 */
package androidx.media3.session;

public final class IndexedSessionTask implements MediaSessionLegacyStub.SessionTask {
    public final int kind;
    public final MediaSessionLegacyStub stub;
    public final int index;

    public IndexedSessionTask(final MediaSessionLegacyStub stub, final int index, final int kind) {
        this.kind = kind;
        this.stub = stub;
        this.index = index;
    }

    @Override
    public final void run(final MediaSession.ControllerInfo controllerInfo) {
        switch (this.kind) {
            case 0:
                MediaSessionLegacyStub.runFirstIndexedTask(this.stub, controllerInfo, this.index);
                return;
            default:
                MediaSessionLegacyStub.runSecondIndexedTask(this.stub, controllerInfo, this.index);
                return;
        }
    }
}
