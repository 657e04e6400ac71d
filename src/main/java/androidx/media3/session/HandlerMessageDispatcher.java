/*
 * Binds a target object into a Handler.Callback so each message reaches a static handler method
 * that takes the target first.
 */
package androidx.media3.session;

import android.os.Handler;
import android.os.Message;

// Routes a handler message to one of two callbacks, selected by kind.
public final class HandlerMessageDispatcher implements Handler.Callback {
    /**
     * Kind 0 treats target as a FlushCommandQueueHandler; any other value treats it as a
     * ControllerCompatCallback.
     */
    public final int kind;
    public final Object target;

    public HandlerMessageDispatcher(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(final Message message) {
        switch (this.kind) {
            case 0:
                return MediaControllerImplBase.FlushCommandQueueHandler.handleFlushMessage((MediaControllerImplBase.FlushCommandQueueHandler)this.target, message);
            default:
                return MediaControllerImplLegacy.ControllerCompatCallback.handleCallbackMessage((MediaControllerImplLegacy.ControllerCompatCallback)this.target, message);
        }
    }
}
