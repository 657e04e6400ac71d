/*
 * RemoteSessionTask that forwards a stored list and controller, together with the session and int
 * given at run time, to MediaControllerImplBase.q1 when the selector is 0 and to o otherwise.
 */
package androidx.media3.session;

import java.util.List;

public final class E_2 implements MediaControllerImplBase.RemoteSessionTask {
    public final int m;
    public final MediaControllerImplBase n;
    public final List o;

    /**
     * Here the selector is the first constructor parameter, not the last.
     */
    public E_2(int i, List list, MediaControllerImplBase mediaControllerImplBase) {
        this.m = i;
        this.n = mediaControllerImplBase;
        this.o = list;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.m) {
            case 0:
                MediaControllerImplBase.q1(this.n, this.o, iMediaSession, i);
                break;
            default:
                MediaControllerImplBase.o(this.n, this.o, iMediaSession, i);
                break;
        }
    }
}
