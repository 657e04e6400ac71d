/*
 * Carries a kind, two Object values and a boolean so that one class can act as a remote session
 * task, a CallbackToFutureAdapter resolver and a session-stub task. Only the remote-session run()
 * looks at kind. attachCompleter() and the three-argument run() ignore it and cast v2 and v3 to
 * their own fixed types. An instance therefore works only through the interface whose types it was
 * built with.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;

import java.util.List;

public final class MediaItemTask implements MediaControllerImplBase.RemoteSessionTask, CallbackToFutureAdapter.Resolver, MediaSessionStub.SessionTask {
    public final int kind;
    public final Object v2;
    public final Object v3;
    public final boolean v1;

    public MediaItemTask(int i, Object obj, Object obj2, boolean flag) {
        this.kind = i;
        this.v2 = obj;
        this.v3 = obj2;
        this.v1 = flag;
    }

    /**
     * Ignores kind. It always treats v2 as the notification manager and v3 as the session, and it
     * passes the flag and the completer through.
     */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return MediaNotificationManager.attachSessionCompleter((MediaNotificationManager) this.v2, (MediaSession) this.v3, this.v1, completer);
    }

    /**
     * Ignores kind. It always reads v2 as the SessionCommand and v3 as the Bundle, with the flag
     * passed first.
     */
    @Override
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        return MediaSessionStub.runCustomCommand(this.v1, (SessionCommand) this.v2, (Bundle) this.v3, mediaSessionImpl, controllerInfo, i);
    }

    /**
     * Sets kind 4 and fills the slots that the three-argument run() reads.
     */
    public MediaItemTask(boolean flag, SessionCommand command, Bundle extras) {
        this.kind = 4;
        this.v1 = flag;
        this.v2 = command;
        this.v3 = extras;
    }

    @Override
    public void run(IMediaSession iMediaSession, int i) {
        int kind = this.kind;
        boolean flag = this.v1;
        Object value = this.v3;
        Object target = this.v2;
        // Kinds 0 and 1 send a single MediaItem or AudioAttributes. Any other kind casts v3 to
        // List and sends it as a list of items. v2 is always cast to MediaControllerImplBase.
        switch (kind) {
            case 0:
                MediaControllerImplBase.sendMediaItemToSession((MediaControllerImplBase) target, (MediaItem) value, flag, iMediaSession, i);
                return;
            case 1:
                MediaControllerImplBase.sendAudioAttributesToSession((MediaControllerImplBase) target, (AudioAttributes) value, flag, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.sendMediaItemsToSession((MediaControllerImplBase) target, (List) value, flag, iMediaSession, i);
                return;
        }
    }
}
