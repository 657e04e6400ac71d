/*
 * Holds an IBinder and a kind code so that one session task can later pass the binder, the
 * session, the controller and the int argument to one of three MediaSessionStub binder handlers.
 * The kind is fixed at construction and read on each run().
 */
package androidx.media3.session;

import android.os.IBinder;

public final class BinderSessionTask implements MediaSessionStub.SessionTask {
  public final int kind;
  public final IBinder binder;

  public BinderSessionTask(IBinder iBinder, int i) {
    this.kind = i;
    this.binder = iBinder;
  }

  @Override
  public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
    int kind = this.kind;
    IBinder iBinder = this.binder;
    // Kinds 0 and 1 each select one handler. Any other value, including negative ones, falls
    // through to executeBinderTask.
    switch (kind) {
      case 0:
        return MediaSessionStub.handleBinderTask(iBinder, mediaSessionImpl, controllerInfo, i);
      case 1:
        return MediaSessionStub.applyBinderTask(iBinder, mediaSessionImpl, controllerInfo, i);
      default:
        return MediaSessionStub.executeBinderTask(iBinder, mediaSessionImpl, controllerInfo, i);
    }
  }
}
