/*
 * Binds a legacy session stub and one value into a SessionTask, so the value is applied later for
 * whichever controller the task is run with.
 */
package androidx.media3.session;

import androidx.media3.common.Rating;
import androidx.media3.session.legacy.MediaDescriptionCompat;

public final class StubSessionTask implements MediaSessionLegacyStub.SessionTask {
    public final int kind;
    public final MediaSessionLegacyStub stub;
    /**
     * Must be a Rating for kind 0, a CommandButton for kind 1 and a MediaDescriptionCompat for any
     * other kind, or run throws ClassCastException.
     */
    public final Object value;

    public StubSessionTask(final MediaSessionLegacyStub stub, final Object value, final int kind) {
        this.kind = kind;
        this.stub = stub;
        this.value = value;
    }

    @Override
    public final void run(final MediaSession.ControllerInfo controllerInfo) {
        switch (this.kind) {
            case 0:
                MediaSessionLegacyStub.handleRating(this.stub, (Rating)this.value, controllerInfo);
                return;
            case 1:
                MediaSessionLegacyStub.handleCommandButton(this.stub, (CommandButton)this.value, controllerInfo);
                return;
            default:
                MediaSessionLegacyStub.handleMediaDescription(this.stub, (MediaDescriptionCompat)this.value, controllerInfo);
                return;
        }
    }
}
