/*
 * Wraps another SessionTask so that it runs through a MediaSessionStub static helper. With
 * selector 0 the session is cast to MediaLibrarySessionImpl and passed to m0, and otherwise it
 * goes unchanged to L0; the result is returned as given.
 */
package androidx.media3.session;

public final class C1_2 implements MediaSessionStub.SessionTask {
    public final int m;
    public final MediaSessionStub.SessionTask n;

    public C1_2(MediaSessionStub.SessionTask sessionTask, int i) {
        this.m = i;
        this.n = sessionTask;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        Object result;
        switch (this.m) {
            case 0:
                // The cast throws ClassCastException if selector 0 is used with a session that is
                // not a MediaLibrarySessionImpl.
                result = MediaSessionStub.m0(this.n, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
                break;
            default:
                result = MediaSessionStub.L0(this.n, mediaSessionImpl, controllerInfo, i);
                break;
        }
        return result;
    }
}
