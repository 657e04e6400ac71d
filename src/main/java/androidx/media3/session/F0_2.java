/*
 * Runnable for three deferred calls, each fixed by the constructor that builds it. The
 * notification-manager form runs MediaNotificationManager.b, the MediaSessionImpl$2 form runs
 * MediaSessionImpl$2.a, and the service-stub form runs MediaSessionServiceStub.c. Four Object
 * slots and one boolean hold the arguments, and run casts them back to the types that constructor
 * took.
 */
package androidx.media3.session;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.Player;

public final class F0_2 implements Runnable {
    /**
     * Set only by the constructors: 0 for the notification form, 1 for the MediaSessionImpl$2 form
     * and 2 for the service-stub form, so it always matches the types stored in the slots.
     */
    public final int m;
    public final Object o;
    public final Object p;
    public final Object q;
    /**
     * Boolean shared by all three forms, but passed in a different position in each: fourth for
     * the notification form, third for the MediaSessionImpl$2 form and fifth for the service-stub
     * form.
     */
    public final boolean n;
    public final Object r;

    public F0_2(MediaSessionImpl$2 mediaSessionImpl$2, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean z, MediaSession.ControllerInfo controllerInfo, Player.Commands commands) {
        this.m = 1;
        this.o = mediaSessionImpl$2;
        this.p = mediaItemsWithStartPosition;
        this.n = z;
        this.q = controllerInfo;
        this.r = commands;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.m) {
            case 0:
                MediaNotification mediaNotification = (MediaNotification) this.q;
                // The completer is passed on unchanged; nothing in this class completes it.
                MediaNotificationManager.b((MediaNotificationManager) this.o, (MediaSession) this.p, mediaNotification, this.n, (CallbackToFutureAdapter.Completer) this.r);
                break;
            case 1:
                MediaSession.ControllerInfo controllerInfo = (MediaSession.ControllerInfo) this.q;
                Player.Commands commands = (Player.Commands) this.r;
                MediaSessionImpl$2.a((MediaSessionImpl$2) this.o, (MediaSession.MediaItemsWithStartPosition) this.p, this.n, controllerInfo, commands);
                break;
            default:
                // In this form slot q holds the RemoteUserInfo and slot r holds the
                // ConnectionRequest, and the call passes them in that slot order.
                ConnectionRequest connectionRequest = (ConnectionRequest) this.r;
                androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo remoteUserInfo = (androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo) this.q;
                MediaSessionService.MediaSessionServiceStub.c((MediaSessionService.MediaSessionServiceStub) this.o, (IMediaController) this.p, remoteUserInfo, connectionRequest, this.n);
                break;
        }
    }

    public F0_2(MediaNotificationManager mediaNotificationManager, MediaSession mediaSession, MediaNotification mediaNotification, boolean z, CallbackToFutureAdapter.Completer completer) {
        this.m = 0;
        this.o = mediaNotificationManager;
        this.p = mediaSession;
        this.q = mediaNotification;
        this.n = z;
        this.r = completer;
    }

    public F0_2(MediaSessionService.MediaSessionServiceStub mediaSessionServiceStub, IMediaController iMediaController, androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo remoteUserInfo, ConnectionRequest connectionRequest, boolean z) {
        this.m = 2;
        this.o = mediaSessionServiceStub;
        this.p = iMediaController;
        this.q = remoteUserInfo;
        this.r = connectionRequest;
        this.n = z;
    }
}
