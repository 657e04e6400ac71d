/*
 * Wraps one float for three callback paths: notifying a Player.Listener, applying it to a
 * PlayerWrapper, and sending it to a session-side controller. The listener path branches on kind 0
 * and the wrapper path on kind 3, each with a default helper for all other kinds. The controller
 * path ignores kind.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class FloatPlayerTask implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask, Consumer {
    public final int kind;
    /**
     * Named volume, but passed unchanged to every helper; nothing here checks or limits its range.
     */
    public final float volume;

    public FloatPlayerTask(float f, int i) {
        this.kind = i;
        this.volume = f;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object object) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.notifyFloatListenerEventKind0(this.volume, (Player.Listener) object);
                return;
            default:
                MediaControllerImplBase.notifyFloatListenerEventDefaultKind(this.volume, (Player.Listener) object);
                return;
        }
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object object) {
        switch (this.kind) {
            case 3:
                MediaSessionStub.applyFloatToPlayerKind3(this.volume, (PlayerWrapper) object);
                return;
            default:
                MediaSessionStub.applyFloatToPlayerDefaultKind(this.volume, (PlayerWrapper) object);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controller, int seq) {
        // Ignores kind; the float and the seq argument go to a single update helper.
        MediaSessionImpl.PlayerListener.sendFloatUpdate(this.volume, controller, seq);
    }
}
