/*
 * Stores one untyped value and a boolean so the same object can serve as a Consumer or as a
 * MediaSessionStub.SessionTask. accept handles kind 0 and every other kind. run handles kinds 1, 2
 * and every other kind. An object built for a run kind therefore still reaches the
 * audio-attributes branch if accept is called, and one built with kind 0 reaches the binder branch
 * if run is called.
 */
package androidx.media3.session;

import android.os.Bundle;
import android.os.IBinder;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Consumer;

// Serves both as a consumer and as a session task; the kind selects the call.
public final class FlaggedConsumerTask implements Consumer, MediaSessionStub.SessionTask {
    public final int kind;
    /**
     * Holds a ControllerCompatCallback for kind 0, AudioAttributes for accept's default, a
     * MediaItem for kind 1, a Bundle for kind 2 and an IBinder for run's default. A mismatch
     * throws ClassCastException at call time.
     */
    public final Object value;
    public final boolean flag;

    public FlaggedConsumerTask(final int kind, final Object value, final boolean flag) {
        this.kind = kind;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public void accept(final Object o) {
        switch (this.kind) {
            case 0:
                final MediaControllerImplLegacy.ControllerCompatCallback controllerCompatCallback = (MediaControllerImplLegacy.ControllerCompatCallback)this.value;
                final boolean flag = this.flag;
                MediaControllerImplLegacy.ControllerCompatCallback.notifyFlagChanged(controllerCompatCallback, flag, (MediaController.Listener)o);
                return;
            default:
                // Here the accepted object is the PlayerWrapper, not a listener as in kind 0.
                MediaSessionStub.applyAudioAttributes((AudioAttributes)this.value, this.flag, (PlayerWrapper)o);
                return;
        }
    }

    @Override
    public Object run(final MediaSessionImpl mediaSessionImpl, final MediaSession.ControllerInfo controllerInfo, final int n) {
        switch (this.kind) {
            case 1:
                final MediaItem mediaItem = (MediaItem)this.value;
                final boolean flag = this.flag;
                return MediaSessionStub.runMediaItemTask(mediaItem, flag, mediaSessionImpl, controllerInfo, n);
            case 2:
                final Bundle bundle = (Bundle)this.value;
                final boolean flag2 = this.flag;
                return MediaSessionStub.runBundleTask(bundle, flag2, mediaSessionImpl, controllerInfo, n);
            default:
                final IBinder binder = (IBinder)this.value;
                final boolean flag3 = this.flag;
                return MediaSessionStub.runBinderTask(binder, flag3, mediaSessionImpl, controllerInfo, n);
        }
    }
}
