/*
 * Binds one int value and a MediaControllerImplBase so a single object can serve either as a
 * Player.Listener event or as a command sent to the remote session. Kind picks the static helper
 * on both paths, but the two switches list disjoint kinds. Listener events use 3, 4, 6, 7 and 9,
 * and session commands use 0, 1, 2, 5 and 8. Any other kind falls to each path's own default
 * helper.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class ControllerRelayTask implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event {
    public final int kind;
    public final MediaControllerImplBase controller;
    public final int value;

    /**
     * The first int becomes value and the second becomes kind, the reverse of their order in the
     * field list.
     */
    public ControllerRelayTask(int i, int i2, MediaControllerImplBase base) {
        this.kind = i2;
        this.controller = base;
        this.value = i;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object object) {
        // A kind handled only by the command switch, such as 0, still reaches the default listener
        // helper here, so the kind given at construction must suit the path the object is used on.
        switch (this.kind) {
            case 3:
                int i = this.value;
                Player.Listener listener = (Player.Listener) object;
                MediaControllerImplBase.notifyIntListenerEventKind3(this.controller, i, listener);
                return;
            case 4:
                MediaControllerImplBase.notifyIntListenerEventKind4(this.controller, this.value, (Player.Listener) object);
                return;
            case 6:
                int i2 = this.value;
                Player.Listener listener2 = (Player.Listener) object;
                MediaControllerImplBase.notifyIntListenerEventKind6(this.controller, i2, listener2);
                return;
            case 7:
                MediaControllerImplBase.notifyIntListenerEventKind7(this.controller, this.value, (Player.Listener) object);
                return;
            case 9:
                int i3 = this.value;
                Player.Listener listener3 = (Player.Listener) object;
                MediaControllerImplBase.notifyIntListenerEventKind9(this.controller, i3, listener3);
                return;
            default:
                MediaControllerImplBase.notifyIntListenerEventDefaultKind(this.controller, this.value, (Player.Listener) object);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        // The IMediaSession and the int argument are passed through unchanged, after the
        // controller and the stored value.
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.sendIntCommandKind0(this.controller, this.value, iMediaSession, i);
                return;
            case 1:
                MediaControllerImplBase.sendIntCommandKind1(this.controller, this.value, iMediaSession, i);
                return;
            case 2:
                MediaControllerImplBase.sendIntCommandKind2(this.controller, this.value, iMediaSession, i);
                return;
            case 5:
                MediaControllerImplBase.sendIntCommandKind5(this.controller, this.value, iMediaSession, i);
                return;
            case 8:
                MediaControllerImplBase.sendIntCommandKind8(this.controller, this.value, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.sendIntCommandDefaultKind(this.controller, this.value, iMediaSession, i);
                return;
        }
    }
}
