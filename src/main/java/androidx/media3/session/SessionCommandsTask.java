/*
 * Carries a set of session commands and a set of player commands together, so both travel as one
 * unit. They are either applied to a MediaControllerImplBase or sent to one session-side
 * controller with a sequence number, and no kind code is involved.
 */
package androidx.media3.session;

import androidx.media3.common.Player;

public final class SessionCommandsTask implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    public final Player.Commands playerCommands;
    public final SessionCommands sessionCommands;

    /**
     * Session commands come first and player commands second, the same order both helper calls
     * use.
     */
    public SessionCommandsTask(SessionCommands sessionCommands, Player.Commands playerCommands) {
        this.sessionCommands = sessionCommands;
        this.playerCommands = playerCommands;
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase baseImpl) {
        MediaControllerStub.applyCommands(this.sessionCommands, this.playerCommands, baseImpl);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controller, int sequenceNumber) {
        Player.Commands playerCommands = this.playerCommands;
        MediaSessionImpl.sendCommandsToController(this.sessionCommands, playerCommands, controller, sequenceNumber);
    }
}
