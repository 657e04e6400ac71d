/*
 * Holds either the arguments of a legacy controller item-result call or those of a legacy session
 * command dispatch, and run replays them as one static call. Two constructors share five fields
 * whose types differ per kind, and run casts them back accordingly.
 */
package androidx.media3.session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// The kind is fixed by the constructor used.
public final class SessionArgsRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object firstArgument;
    public final Object secondArgument;
    /**
     * An ArrayList for kind 0 and a MediaSessionLegacyStub.SessionTask for kind 1. The casts in
     * run rely on the constructor having set kind to match.
     */
    public final Object lastArgument;
    /**
     * Passed through unchanged. Kind 0 gives it as the last argument, and kind 1 places it between
     * the SessionCommand and the task.
     */
    public final int value;

    public SessionArgsRunnable(final MediaControllerImplLegacy owner, final AtomicInteger firstArgument, final List secondArgument, final ArrayList lastArgument, final int value) {
        this.kind = 0;
        this.owner = owner;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.lastArgument = lastArgument;
        this.value = value;
    }

    @Override
    public final void run() {
        // The constructors only ever set 0 or 1, so the default branch is the kind 1 path.
        switch (this.kind) {
            case 0:
                MediaControllerImplLegacy.handleItemResult((MediaControllerImplLegacy)this.owner, (AtomicInteger)this.firstArgument, (List)this.secondArgument, (ArrayList)this.lastArgument, this.value);
                return;
            default:
                MediaSessionLegacyStub.dispatchSessionCommand((MediaSessionLegacyStub)this.owner, (androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo)this.firstArgument, (SessionCommand)this.secondArgument, this.value, (MediaSessionLegacyStub.SessionTask)this.lastArgument);
                return;
        }
    }

    public SessionArgsRunnable(final MediaSessionLegacyStub owner, final androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo firstArgument, final SessionCommand secondArgument, final int value, final MediaSessionLegacyStub.SessionTask lastArgument) {
        this.kind = 1;
        this.owner = owner;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.value = value;
        this.lastArgument = lastArgument;
    }
}
