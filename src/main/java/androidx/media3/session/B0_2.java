/*
 * Deferred library-session call as a Runnable. It holds a session, a controller, a string, an int
 * and LibraryParams, and run passes them to MediaLibrarySessionImpl.l0 when m is 0 and to f0 for
 * any other value.
 */
package androidx.media3.session;

public final class B0_2 implements Runnable {
    public final int m;
    public final MediaLibrarySessionImpl n;
    public final MediaSession.ControllerInfo o;
    public final String p;
    public final int q;
    public final MediaLibraryService.LibraryParams r;

    public B0_2(MediaLibrarySessionImpl mediaLibrarySessionImpl, MediaSession.ControllerInfo controllerInfo, String str, int i, MediaLibraryService.LibraryParams libraryParams, int i2) {
        this.m = i2;
        this.n = mediaLibrarySessionImpl;
        this.o = controllerInfo;
        this.p = str;
        this.q = i;
        this.r = libraryParams;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.m) {
            case 0:
                // Both targets take the string and params first and the session second, which is
                // not the order of the fields.
                MediaLibrarySessionImpl.l0(this.p, this.r, this.n, this.o, this.q);
                break;
            default:
                MediaLibrarySessionImpl.f0(this.p, this.r, this.n, this.o, this.q);
                break;
        }
    }
}
