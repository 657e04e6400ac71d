/*
 * Captures a controller base and a boolean so that one object can act as a ListenerSet event and
 * as a remote session task. invoke() casts its argument to Player.Listener and notifies it. run()
 * sends the flag to the session. Both methods switch on the same kind, but they split the codes
 * differently, so a single kind value can reach one helper through invoke() and an unrelated one
 * through run().
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class ControllerListenerTask implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event {
    public final int kind;
    public final MediaControllerImplBase base;
    public final boolean enabled;

    public ControllerListenerTask(MediaControllerImplBase mediaControllerImplBase, boolean enabled, int i) {
        this.kind = i;
        this.base = mediaControllerImplBase;
        this.enabled = enabled;
    }

    @Override
    public void invoke(Object listener) {
        int kind = this.kind;
        boolean enabled = this.enabled;
        MediaControllerImplBase mediaControllerImplBase = this.base;
        // In invoke(), kind 1 reports through notifyFlagChanged. Every other kind, including 0 and
        // 2, uses notifyFlagUpdated.
        switch (kind) {
            case 1:
                MediaControllerImplBase.notifyFlagChanged(mediaControllerImplBase, enabled, (Player.Listener) listener);
                return;
            default:
                MediaControllerImplBase.notifyFlagUpdated(mediaControllerImplBase, enabled, (Player.Listener) listener);
                return;
        }
    }

    @Override
    public void run(IMediaSession iMediaSession, int i) {
        int kind = this.kind;
        boolean enabled = this.enabled;
        MediaControllerImplBase mediaControllerImplBase = this.base;
        // In run(), kinds 0 and 2 each have a helper. Kind 1 and any other value go to
        // setFlagOnSession.
        switch (kind) {
            case 0:
                MediaControllerImplBase.sendFlagToSession(mediaControllerImplBase, enabled, iMediaSession, i);
                return;
            case 2:
                MediaControllerImplBase.applyFlagOnSession(mediaControllerImplBase, enabled, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.setFlagOnSession(mediaControllerImplBase, enabled, iMediaSession, i);
                return;
        }
    }
}
