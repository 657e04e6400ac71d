/*
 * Holds one Player.Commands value and hands it to either side. The session-side run forwards it,
 * with a controller callback and an int, to MediaSessionImpl.sendPlayerCommands. The
 * controller-side run forwards it to MediaControllerStub.deliverCommands.
 */
package androidx.media3.session;

import androidx.media3.common.Player;

public final class CommandsTask implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {

    public final Player.Commands commands;

    public CommandsTask(Player.Commands commands) {
        this.commands = commands;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.sendPlayerCommands(this.commands, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        MediaControllerStub.deliverCommands(this.commands, mediaControllerImplBase);
    }
}
