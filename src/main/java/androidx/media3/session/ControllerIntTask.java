/*
 * Captures a MediaControllerImplBase and two int values so that a remote session task can later
 * forward them, together with the session and int supplied at run time, to one of three static
 * helpers on that base. The kind chosen at construction picks the helper, and both ints are always
 * passed in their captured order.
 */
package androidx.media3.session;

public final class ControllerIntTask implements MediaControllerImplBase.RemoteSessionTask {
    public final int kind;
    public final MediaControllerImplBase base;
    public final int v1;
    public final int v2;

    /**
     * The kind comes last in the argument list but is assigned first. v1 and v2 keep the order in
     * which they were passed.
     */
    public ControllerIntTask(MediaControllerImplBase mediaControllerImplBase, int v1, int v2, int kind) {
        this.kind = kind;
        this.base = mediaControllerImplBase;
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public final void run(IMediaSession iMediaSession, int i) {
        int kind = this.kind;
        int second = this.v2;
        int first = this.v1;
        MediaControllerImplBase mediaControllerImplBase = this.base;
        // Only kinds 0 and 1 have their own helper. Every other value goes to
        // updateRangeOnSession.
        switch (kind) {
            case 0:
                MediaControllerImplBase.sendRangeToSession(mediaControllerImplBase, first, second, iMediaSession, i);
                return;
            case 1:
                MediaControllerImplBase.applyRangeOnSession(mediaControllerImplBase, first, second, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.updateRangeOnSession(mediaControllerImplBase, first, second, iMediaSession, i);
                return;
        }
    }
}
