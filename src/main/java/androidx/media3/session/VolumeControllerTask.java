/*
 * Sends a float to the remote session through a MediaControllerImplBase. run passes the
 * controller, the stored float, the IMediaSession and the int argument to one of three static
 * helpers chosen by kind: 0, 1 or any other value.
 */
package androidx.media3.session;

public final class VolumeControllerTask implements MediaControllerImplBase.RemoteSessionTask {
    public final int kind;
    public final MediaControllerImplBase controller;
    public final float volume;

    public VolumeControllerTask(MediaControllerImplBase base, float f, int i) {
        this.kind = i;
        this.controller = base;
        this.volume = f;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.sendFloatCommandKind0(this.controller, this.volume, iMediaSession, i);
                return;
            case 1:
                MediaControllerImplBase.sendFloatCommandKind1(this.controller, this.volume, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.sendFloatCommandDefaultKind(this.controller, this.volume, iMediaSession, i);
                return;
        }
    }
}
