/*
 * Carries one TrackSelectionParameters value to two kinds of receiver. As a ListenerSet.Event it
 * delivers the value to a Player.Listener through MediaControllerImplBase.i0. As a
 * RemoteControllerTask it hands the value, a controller callback and an int to
 * MediaSessionImpl.PlayerListener.e.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.ListenerSet;

public final class A_2 implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    public final TrackSelectionParameters m;

    public A_2(TrackSelectionParameters trackSelectionParameters) {
        this.m = trackSelectionParameters;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        MediaControllerImplBase.i0(this.m, (Player.Listener) obj);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.PlayerListener.e(this.m, controllerCb, i);
    }
}
