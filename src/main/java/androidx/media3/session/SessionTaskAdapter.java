/*
 * Carries one Bundle to session, session-stub or controller handlers. caseId picks the handler on
 * the two session-facing paths. The controller path always delivers the Bundle through
 * MediaControllerStub.deliverBundle. The same instance can serve only one intended path
 * meaningfully, since the ids used by the two switches overlap.
 */
package androidx.media3.session;

import android.os.Bundle;

public final class SessionTaskAdapter implements MediaControllerStub.ControllerTask, MediaSessionStub.SessionTask, MediaSessionImpl.RemoteControllerTask {

    public final int caseId;

    public final Bundle bundle;

    public SessionTaskAdapter(int caseId, Bundle bundle) {
        this.caseId = caseId;
        this.bundle = bundle;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        // Ids 4 to 6 select distinct handlers. Every other id falls through to handleBundle,
        // including 1 and 2, which select handlers in the other run method.
        switch (this.caseId) {
            case 4:
                return MediaSessionStub.processBundle(this.bundle, mediaSessionImpl, controllerInfo, i);
            case 5:
                return MediaSessionStub.forwardBundle(this.bundle, mediaSessionImpl, controllerInfo, i);
            case 6:
                return MediaSessionStub.applyBundle(this.bundle, mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.handleBundle(this.bundle, mediaSessionImpl, controllerInfo, i);
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // Any id other than 1 and 2, including 4 to 6, reaches sendBundleEvent.
        switch (this.caseId) {
            case 1:
                MediaSessionImpl.sendBundle(this.bundle, controllerCb, i);
                return;
            case 2:
                MediaSessionImpl.sendBundleUpdate(this.bundle, controllerCb, i);
                return;
            default:
                MediaSessionImpl.sendBundleEvent(this.bundle, controllerCb, i);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // caseId is ignored here.
        MediaControllerStub.deliverBundle(this.bundle, mediaControllerImplBase);
    }
}
