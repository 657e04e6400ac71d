package androidx.media3.session;

/**
 * Like the two-callback future task, but it also carries an int pageSize that is passed unchanged
 * to the chosen MediaLibrarySessionImpl callback. Kind 0 runs onFutureDoneWithCount and any other
 * kind runs onFutureReadyWithCount. Both receive the same impl, J_2, controller and pageSize.
 */
public final class LibrarySessionTask3 implements Runnable {
    public final int kind;
    public final MediaLibrarySessionImpl impl;
    public final com.google.common.util.concurrent.J_2 future;
    public final MediaSession.ControllerInfo controller;
    public final int pageSize;

    /**
     * The kind is the last argument. pageSize sits just before it, so swapping the two int
     * arguments changes which callback runs and what count it receives.
     */
    public LibrarySessionTask3(MediaLibrarySessionImpl mediaLibrarySessionImpl, com.google.common.util.concurrent.J_2 future, MediaSession.ControllerInfo controllerInfo, int pageSize, int kind) {
        this.kind = kind;
        this.impl = mediaLibrarySessionImpl;
        this.future = future;
        this.controller = controllerInfo;
        this.pageSize = pageSize;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaLibrarySessionImpl.onFutureDoneWithCount(this.impl, this.future, this.controller, this.pageSize);
                return;
            default:
                MediaLibrarySessionImpl.onFutureReadyWithCount(this.impl, this.future, this.controller, this.pageSize);
                return;
        }
    }
}
