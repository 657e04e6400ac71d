/*
 * Binds one CommandButton to two call shapes. accept applies it to a PlayerWrapper through
 * MediaSessionStub.A. run, as a SessionTask, returns the result of MediaSessionStub.c1 for the
 * given session, controller and int.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class B1_2 implements MediaSessionStub.SessionTask, Consumer {
    public final CommandButton m;

    public B1_2(CommandButton commandButton) {
        this.m = commandButton;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object obj) {
        MediaSessionStub.A(this.m, (PlayerWrapper) obj);
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        return MediaSessionStub.c1(this.m, mediaSessionImpl, controllerInfo, i);
    }
}
