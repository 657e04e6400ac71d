/*
 * RemoteSessionTask that forwards a fixed controller, int and MediaItem, together with the
 * IMediaSession and int supplied at run time, to MediaControllerImplBase.p when the selector is 0
 * and to Q otherwise.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;

public final class C_2 implements MediaControllerImplBase.RemoteSessionTask {
    public final int m;
    public final MediaControllerImplBase n;
    public final int o;
    public final MediaItem p;

    /**
     * The selector is the last parameter, while the first int becomes field o, the value passed
     * ahead of the media item.
     */
    public C_2(MediaControllerImplBase mediaControllerImplBase, int i, MediaItem mediaItem, int i2) {
        this.m = i2;
        this.n = mediaControllerImplBase;
        this.o = i;
        this.p = mediaItem;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.m) {
            case 0:
                MediaControllerImplBase.p(this.n, this.o, this.p, iMediaSession, i);
                break;
            default:
                MediaControllerImplBase.Q(this.n, this.o, this.p, iMediaSession, i);
                break;
        }
    }
}
