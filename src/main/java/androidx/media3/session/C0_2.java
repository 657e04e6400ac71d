/*
 * Runnable that applies one action to a single stored object. Selectors 0 and 3 call static
 * methods of MediaLibrarySessionImpl and MediaSessionService, 1 and 2 call release() on a
 * SequencedFutureManager or a MediaController, and any other value calls quit() on a
 * HandlerThread.
 */
package androidx.media3.session;

import android.os.HandlerThread;

public final class C0_2 implements Runnable {
    public final int m;
    public final Object n;

    public C0_2(Object obj, int i) {
        this.m = i;
        this.n = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.m) {
            case 0:
                MediaLibrarySessionImpl.p0((MediaLibrarySessionImpl) this.n);
                break;
            case 1:
                ((SequencedFutureManager) this.n).release();
                break;
            case 2:
                ((MediaController) this.n).release();
                break;
            case 3:
                MediaSessionService.f((MediaSessionService) this.n);
                break;
            default:
                ((HandlerThread) this.n).quit();
                break;
        }
    }
}
