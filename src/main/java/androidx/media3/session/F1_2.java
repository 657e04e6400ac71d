/*
 * Callable whose call() passes the stored object to SimpleBitmapLoader.a as a Uri when the
 * selector is 0, or to SimpleBitmapLoader.b as a byte array otherwise, and returns the result.
 */
package androidx.media3.session;

import android.net.Uri;

import java.util.concurrent.Callable;

public final class F1_2 implements Callable {
    public final int m;
    public final Object n;

    public F1_2(Object obj, int i) {
        this.m = i;
        this.n = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.m) {
            case 0:
                return SimpleBitmapLoader.a((Uri) this.n);
            default:
                return SimpleBitmapLoader.b((byte[]) this.n);
        }
    }
}
