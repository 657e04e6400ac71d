/*
 * Captures a code, a SessionCommand and two Bundles so the same values can be sent from either
 * side. On the session side they go to MediaSessionImpl.sendCustomCommand for each controller
 * callback. On the controller side they are delivered through
 * MediaControllerStub.deliverCustomCommand.
 */
package androidx.media3.session;

import android.os.Bundle;

public final class CommandTask implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {

    public final int code;

    public final SessionCommand sessionCommand;

    public final Bundle bundle;

    public final Bundle bundle2;

    public CommandTask(int code, SessionCommand sessionCommand, Bundle bundle, Bundle bundle2) {
        this.code = code;
        this.sessionCommand = sessionCommand;
        this.bundle = bundle;
        this.bundle2 = bundle2;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // Both run methods pass the four captured values in constructor order. Only the trailing
        // arguments differ: here they are the caller's callback and int.
        int code = this.code;
        SessionCommand sessionCommand = this.sessionCommand;
        Bundle bundle = this.bundle;
        Bundle bundle2 = this.bundle2;
        MediaSessionImpl.sendCustomCommand(code, sessionCommand, bundle, bundle2, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        int code = this.code;
        SessionCommand sessionCommand = this.sessionCommand;
        Bundle bundle = this.bundle;
        Bundle bundle2 = this.bundle2;
        MediaControllerStub.deliverCustomCommand(code, sessionCommand, bundle, bundle2, mediaControllerImplBase);
    }
}
