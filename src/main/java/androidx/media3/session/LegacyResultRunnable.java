/*
 * Defers delivery of a ListenableFuture's outcome to a legacy MediaBrowserServiceCompat.Result.
 * run hands the future and the result to one of three static senders chosen by kind: 0, 1 or
 * anything else.
 */
package androidx.media3.session;

import androidx.media3.session.legacy.MediaBrowserServiceCompat;

import com.google.common.util.concurrent.ListenableFuture;

public final class LegacyResultRunnable implements Runnable {
    public final int kind;
    public final ListenableFuture future;
    public final MediaBrowserServiceCompat.Result result;

    public LegacyResultRunnable(ListenableFuture future, MediaBrowserServiceCompat.Result result, int i) {
        this.kind = i;
        this.future = future;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds other than 0 and 1 all reach the default sender.
        switch (this.kind) {
            case 0:
                MediaLibraryServiceLegacyStub.sendResultKind0(this.future, this.result);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.sendResultKind1(this.future, this.result);
                return;
            default:
                MediaLibraryServiceLegacyStub.sendResultDefaultKind(this.future, this.result);
                return;
        }
    }
}
