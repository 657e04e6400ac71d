/*
 * Carries one AudioAttributes value to two kinds of receiver. As a ListenerSet.Event it reaches a
 * Player.Listener through MediaControllerImplBase.d0. As a RemoteControllerTask it reaches a
 * controller callback, with the int, through MediaSessionImpl.PlayerListener.a.
 */
package androidx.media3.session;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class B_2 implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    public final AudioAttributes m;

    public B_2(AudioAttributes audioAttributes) {
        this.m = audioAttributes;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        MediaControllerImplBase.d0(this.m, (Player.Listener) obj);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.PlayerListener.a(this.m, controllerCb, i);
    }
}
