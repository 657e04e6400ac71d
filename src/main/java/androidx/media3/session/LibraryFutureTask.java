/*
 * Defers one of two MediaLibrarySessionImpl callbacks for a J_2 and a controller so that it can
 * run later as a Runnable. Kind 0 selects onFutureDone. Every other kind selects onFutureReady.
 * The same three captured values go to either callback.
 */
package androidx.media3.session;

public final class LibraryFutureTask implements Runnable {
    public final int kind;
    public final MediaLibrarySessionImpl impl;
    public final com.google.common.util.concurrent.J_2 future;
    public final MediaSession.ControllerInfo controller;

    public LibraryFutureTask(MediaLibrarySessionImpl mediaLibrarySessionImpl, com.google.common.util.concurrent.J_2 future, MediaSession.ControllerInfo controllerInfo, int kind) {
        this.kind = kind;
        this.impl = mediaLibrarySessionImpl;
        this.future = future;
        this.controller = controllerInfo;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaLibrarySessionImpl.onFutureDone(this.impl, this.future, this.controller);
                return;
            default:
                MediaLibrarySessionImpl.onFutureReady(this.impl, this.future, this.controller);
                return;
        }
    }
}
