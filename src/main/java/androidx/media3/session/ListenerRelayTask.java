/*
 * Binds a MediaControllerImplBase and a kind code so one object can act as a remote session
 * command, a Player.Listener event, an end-of-iteration listener event, or a
 * MediaController.Listener consumer. Each path has its own switch over kind and falls to its own
 * default helper for unmatched values, so the same kind reaches different helpers on different
 * paths. The controller is the only other state and is passed first to every helper.
 */
package androidx.media3.session;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class ListenerRelayTask implements Consumer, ListenerSet.Event, MediaControllerImplBase.RemoteSessionTask, ListenerSet.IterationFinishedEvent {
    public final int kind;
    public final MediaControllerImplBase controller;

    public ListenerRelayTask(MediaControllerImplBase base, int i) {
        this.kind = i;
        this.controller = base;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        // Kinds 5 through 19 each have a dedicated command helper except 17. Kind 17, kinds 0 to 4
        // and any value not listed all go to the default command helper.
        switch (this.kind) {
            case 5:
                MediaControllerImplBase.sendCommandKind5(this.controller, iMediaSession, i);
                return;
            case 6:
                MediaControllerImplBase.sendCommandKind6(this.controller, iMediaSession, i);
                return;
            case 7:
                MediaControllerImplBase.sendCommandKind7(this.controller, iMediaSession, i);
                return;
            case 8:
                MediaControllerImplBase.sendCommandKind8(this.controller, iMediaSession, i);
                return;
            case 9:
                MediaControllerImplBase.sendCommandKind9(this.controller, iMediaSession, i);
                return;
            case 10:
                MediaControllerImplBase.sendCommandKind10(this.controller, iMediaSession, i);
                return;
            case 11:
                MediaControllerImplBase.sendCommandKind11(this.controller, iMediaSession, i);
                return;
            case 12:
                MediaControllerImplBase.sendCommandKind12(this.controller, iMediaSession, i);
                return;
            case 13:
                MediaControllerImplBase.sendCommandKind13(this.controller, iMediaSession, i);
                return;
            case 14:
                MediaControllerImplBase.sendCommandKind14(this.controller, iMediaSession, i);
                return;
            case 15:
                MediaControllerImplBase.sendCommandKind15(this.controller, iMediaSession, i);
                return;
            case 16:
                MediaControllerImplBase.sendCommandKind16(this.controller, iMediaSession, i);
                return;
            case 18:
                MediaControllerImplBase.sendCommandKind18(this.controller, iMediaSession, i);
                return;
            case 19:
                MediaControllerImplBase.sendCommandKind19(this.controller, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.sendCommandDefaultKind(this.controller, iMediaSession, i);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object object) {
        // Only kind 2 has its own listener helper; every other kind, including those used for
        // commands, takes the default.
        switch (this.kind) {
            case 2:
                MediaControllerImplBase.notifyPlayerListenerKind2(this.controller, (Player.Listener) object);
                return;
            default:
                MediaControllerImplBase.notifyPlayerListenerDefaultKind(this.controller, (Player.Listener) object);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public final void invoke(Object object, FlagSet flagSet) {
        // Ignores kind: the listener and the FlagSet handed in at the end of the iteration go to a
        // single helper.
        MediaControllerImplBase.notifyPlayerListenerIterationFinished(this.controller, (Player.Listener) object, flagSet);
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object object) {
        // Kinds 0, 1 and 3 each have a dedicated controller-listener helper, while 2 and all other
        // values use the default. Kind 2 therefore means different things here and in invoke.
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.notifyControllerListenerKind0(this.controller, (MediaController.Listener) object);
                return;
            case 1:
                MediaControllerImplBase.notifyControllerListenerKind1(this.controller, (MediaController.Listener) object);
                return;
            case 3:
                MediaControllerImplBase.notifyControllerListenerKind3(this.controller, (MediaController.Listener) object);
                return;
            default:
                MediaControllerImplBase.notifyControllerListenerDefaultKind(this.controller, (MediaController.Listener) object);
                return;
        }
    }
}
