/*
 * Pairs an int with a payload object of any type and dispatches them on three callback paths: a
 * Consumer that receives a ListenableFuture, a controller-side task and a session-side
 * per-controller update. The payload's real type depends on the kind and the path, and each branch
 * casts it. A kind that doesn't match its payload therefore throws ClassCastException when the
 * branch runs.
 */
package androidx.media3.session;

import android.app.PendingIntent;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Consumer;

import com.google.common.util.concurrent.ListenableFuture;

public final class ControllerTaskAdapter2 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, Consumer {
    public final int kind;
    public final int value;
    public final Object payload;

    /**
     * The int comes first here and becomes value; the other constructor takes the payload first.
     * Both fill the same three fields, so the two differ only in argument order.
     */
    public ControllerTaskAdapter2(int state, Object payload, int i) {
        this.kind = i;
        this.value = state;
        this.payload = payload;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object object) {
        // Ignores kind: the payload is always cast to ControllerInfo and the incoming object to a
        // ListenableFuture.
        MediaSessionStub.sendFutureResult((MediaSession.ControllerInfo) this.payload, this.value, (ListenableFuture) object);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase callback) {
        switch (this.kind) {
            case 0:
                MediaControllerStub.applySessionError(this.value, (SessionError) this.payload, callback);
                break;
            default:
                MediaControllerStub.applyPendingIntent(this.value, (PendingIntent) this.payload, callback);
                break;
        }
    }

    public ControllerTaskAdapter2(Object payload, int value, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controller, int seq) {
        switch (this.kind) {
            case 2:
                MediaSessionImpl.PlayerListener.sendPlayerWrapperUpdate(this.value, (PlayerWrapper) this.payload, controller, seq);
                break;
            case 3:
                MediaSessionImpl.PlayerListener.sendTimelineUpdate((Timeline) this.payload, this.value, controller, seq);
                break;
            default:
                MediaSessionImpl.PlayerListener.sendMediaItemUpdate((MediaItem) this.payload, this.value, controller, seq);
                break;
        }
    }
}
