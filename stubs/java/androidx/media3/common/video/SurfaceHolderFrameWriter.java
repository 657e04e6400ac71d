// Stand-in for media3's SurfaceHolderFrameWriter (not in media3 1.9.1): the listener and the
// lambda body that SwitchRunnable kinds 17 and 18 call.
package androidx.media3.common.video;

public final class SurfaceHolderFrameWriter {

    public interface Listener {
        void onEnded();
    }

    public static void f(SurfaceHolderFrameWriter writer) {
    }
}
