/*
 * Runnable that calls a static MediaControllerImplBase method on a stored controller: Z when the
 * selector is 0 and W for every other value.
 */
package androidx.media3.session;

public final class D_2 implements Runnable {
    public final int m;
    public final MediaControllerImplBase n;

    public D_2(MediaControllerImplBase mediaControllerImplBase, int i) {
        this.m = i;
        this.n = mediaControllerImplBase;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.m) {
            case 0:
                MediaControllerImplBase.Z(this.n);
                break;
            default:
                MediaControllerImplBase.W(this.n);
                break;
        }
    }
}
