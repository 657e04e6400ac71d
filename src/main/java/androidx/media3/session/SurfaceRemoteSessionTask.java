/*
 * Adapts a SurfaceCallback and two int sizes to RemoteSessionTask. Its run receives an
 * IMediaSession and an int n, which are passed on after the sizes.
 */
package androidx.media3.session;

// Sends a surface update with two size values to the remote session, selected by kind.
public final class SurfaceRemoteSessionTask implements MediaControllerImplBase.RemoteSessionTask {
    /**
     * Kind 0 sends the first surface update; any other kind sends the second.
     */
    public final int kind;
    public final MediaControllerImplBase.SurfaceCallback callback;
    /**
     * Width and height are stored unchecked, so zero or negative values reach the callback as
     * given.
     */
    public final int width;
    public final int height;

    public SurfaceRemoteSessionTask(final MediaControllerImplBase.SurfaceCallback callback, final int width, final int height, final int kind) {
        this.kind = kind;
        this.callback = callback;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run(final IMediaSession mediaSession, final int n) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.SurfaceCallback.sendFirstSurfaceUpdate(this.callback, this.width, this.height, mediaSession, n);
                return;
            default:
                MediaControllerImplBase.SurfaceCallback.sendSecondSurfaceUpdate(this.callback, this.width, this.height, mediaSession, n);
                return;
        }
    }
}
