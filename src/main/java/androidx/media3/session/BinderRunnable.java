/*
 * Defers work on a binder for a MediaSessionStub. The stub, binder and a kind code are captured up
 * front, and run later hands the stub and binder to one of two static handlers: kind 0 gets its
 * own handler, any other kind the default one.
 */
package androidx.media3.session;

import android.os.IBinder;

public final class BinderRunnable implements Runnable {
    public final int kind;
    public final IBinder binder;
    public final MediaSessionStub stub;

    public BinderRunnable(MediaSessionStub mediaSessionStub, IBinder iBinder, int i) {
        this.kind = i;
        this.stub = mediaSessionStub;
        this.binder = iBinder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaSessionStub.handleBinderKind0(this.stub, this.binder);
                return;
            default:
                MediaSessionStub.handleBinderDefaultKind(this.stub, this.binder);
                return;
        }
    }
}
