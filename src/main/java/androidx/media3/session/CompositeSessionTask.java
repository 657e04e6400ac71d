/*
 * Carries a pair of ints, sessionId and position, to whichever callback consumes it: a
 * Player.Listener event, a controller-side task, a per-controller update on the session side, or a
 * PlayerWrapper consumer. Only the PlayerWrapper path reads kind. The other three paths always
 * forward the pair unchanged to a single static helper.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class CompositeSessionTask implements ListenerSet.Event, MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, Consumer {
    public final int kind;
    public final int position;
    public final int sessionId;

    /**
     * Argument order differs from field order: the first int becomes sessionId, the second
     * position and the third kind.
     */
    public CompositeSessionTask(int i, int i2, int i3) {
        this.kind = i3;
        this.sessionId = i;
        this.position = i2;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        MediaControllerImplBase.notifyIntPairListenerEvent(this.sessionId, this.position, (Player.Listener) listener);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase baseImpl) {
        MediaControllerStub.applyIntPair(this.sessionId, this.position, baseImpl);
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object playerWrapper) {
        // Kind 3 selects its own handler, and every other kind value falls to the default handler,
        // with the same two ints passed either way.
        switch (this.kind) {
            case 3:
                MediaSessionStub.applyIntPairToPlayerKind3(this.sessionId, this.position, (PlayerWrapper) playerWrapper);
                return;
            default:
                MediaSessionStub.applyIntPairToPlayerDefaultKind(this.sessionId, this.position, (PlayerWrapper) playerWrapper);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controller, int i) {
        MediaSessionImpl.PlayerListener.sendIntPairUpdate(this.sessionId, this.position, controller, i);
    }
}
