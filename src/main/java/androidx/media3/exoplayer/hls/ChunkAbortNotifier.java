/*
 * Keeps one process-wide listener in a volatile static field and forwards chunk events and queries
 * to it. Each static method reads the field once into a local, so a setListener(null) between the
 * null check and the call cannot cause a NullPointerException. With no listener set, notifications
 * are dropped, isPlaybackEstablished returns false and getConnectionSpeedBps returns 0.
 */
package androidx.media3.exoplayer.hls;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;

public final class ChunkAbortNotifier {
    public static final double OVERSIZED_CHUNK_RATIO = 4.0d;
    @Nullable
    private static volatile Listener sListener;

    public interface Listener {
        long getConnectionSpeedBps();

        boolean isPlaybackEstablished();

        void onChunkAborted(@Nullable Format format);

        void onChunkHeaderReceived(Format format, long j, long j2);
    }

    private ChunkAbortNotifier() {
    }

    /**
     * Passing null detaches the current listener.
     */
    public static void setListener(@Nullable Listener listener) {
        sListener = listener;
    }

    public static boolean isPlaybackEstablished() {
        Listener listener = sListener;
        return listener != null && listener.isPlaybackEstablished();
    }

    public static long getConnectionSpeedBps() {
        Listener listener = sListener;
        return listener != null ? listener.getConnectionSpeedBps() : 0;
    }

    public static void notifyChunkHeaderReceived(Format format, long j, long j2) {
        Listener listener = sListener;
        if (listener != null) {
            listener.onChunkHeaderReceived(format, j, j2);
        }
    }

    public static void notifyChunkAborted(@Nullable Format format) {
        Listener listener = sListener;
        if (listener != null) {
            listener.onChunkAborted(format);
        }
    }
}
