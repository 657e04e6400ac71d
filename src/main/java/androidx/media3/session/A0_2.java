/*
 * Packages one deferred session call as a Runnable. The selector m picks which static method of
 * the library session, notification manager, legacy stub or session stub runs, and the three
 * Object fields plus the int n supply its arguments. The three constructors differ only in the
 * order in which they take those arguments, and each takes the selector last.
 */
package androidx.media3.session;

import android.os.IBinder;

import java.util.List;

public final class A0_2 implements Runnable {
    public final int m;
    /**
     * First argument slot; its cast type depends on m, for example a MediaLibrarySessionImpl for 0
     * but a SessionTask for 3.
     */
    public final Object o;
    public final int n;
    public final Object p;
    public final Object q;

    public A0_2(Object obj, int i, Object obj2, Object obj3, int i2) {
        this.m = i2;
        this.o = obj;
        this.n = i;
        this.p = obj2;
        this.q = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The fields are cast per case, so a selector that does not match what was stored throws
        // ClassCastException when the task runs, not when it is built.
        switch (this.m) {
            case 0:
                MediaLibraryService.LibraryParams params = (MediaLibraryService.LibraryParams) this.q;
                // The int goes between the string and the params here, unlike in the other cases,
                // where it comes second or last.
                MediaLibrarySessionImpl.d0((MediaLibrarySessionImpl) this.o, (String) this.p, this.n, params);
                break;
            case 1:
                MediaNotificationManager.a((MediaNotificationManager) this.o, this.n, (MediaSession) this.p, (MediaNotification) this.q);
                break;
            case 2:
                MediaSessionLegacyStub$3.a((MediaSessionLegacyStub$3) this.o, this.n, (List) this.p, (MediaSession.ControllerInfo) this.q);
                break;
            case 3:
                MediaSessionStub.Y((MediaSessionStub.SessionTask) this.o, (MediaSessionImpl) this.p, (MediaSession.ControllerInfo) this.q, this.n);
                break;
            case 4:
                MediaSessionStub.c0((MediaSessionStub) this.o, (IBinder) this.p, (MediaSessionStub.PlayerCommandTask) this.q, this.n);
                break;
            default:
                MediaSessionStub.h0((MediaSessionStub) this.o, (IBinder) this.p, this.n, (SessionResult) this.q);
                break;
        }
    }

    public A0_2(Object obj, Object obj2, int i, Object obj3, int i2) {
        this.m = i2;
        this.o = obj;
        this.p = obj2;
        this.n = i;
        this.q = obj3;
    }

    public A0_2(Object obj, Object obj2, Object obj3, int i, int i2) {
        this.m = i2;
        this.o = obj;
        this.p = obj2;
        this.q = obj3;
        this.n = i;
    }
}
