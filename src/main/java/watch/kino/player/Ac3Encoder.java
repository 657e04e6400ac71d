/*
 * Wraps a native AC-3 encoder. The shared libraries are loaded once, when the class initializes.
 * Each instance holds a native handle made for one channel count and sample rate. encode writes
 * one packet from a PCM buffer to the start of the output buffer, and the buffer's limit marks the
 * packet length.
 */
package watch.kino.player;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class Ac3Encoder implements AutoCloseable, AudioEncoder {
    static final int SAMPLES_PER_FRAME = 1536;
    static final int MAX_PACKET_BYTES = 3840;

    private static final boolean AVAILABLE = load();

    private long handle;

    public Ac3Encoder(int channelCount, int sampleRate) {
        // If loading failed, the native create is skipped and the zero handle makes the
        // constructor throw, so a new instance always starts with a nonzero handle.
        handle = AVAILABLE ? nativeCreate(channelCount, sampleRate) : 0;
        if (handle == 0) throw new IllegalStateException("AC3 encoder unavailable for this PCM format");
    }

    public static boolean isAvailable() {
        return AVAILABLE;
    }

    @Override
    public void close() {
        // A second close finds the handle at zero and skips the native call.
        if (handle != 0) nativeClose(handle);
        handle = 0;
    }

    @Override
    public void encode(ByteBuffer pcm, ByteBuffer out) {
        ((Buffer) out).clear();
        int encodedBytes = nativeEncode(handle, pcm, out);
        if (encodedBytes <= 0) throw new IllegalStateException("AC3 encoding failed");
        ((Buffer) out).limit(encodedBytes);
    }

    private static boolean load() {
        try {
            // Any LinkageError, such as an UnsatisfiedLinkError for a missing library, makes
            // AVAILABLE false instead of failing class initialization.
            System.loadLibrary("avutil");
            System.loadLibrary("avcodec");
            System.loadLibrary("aac_ac3");
            return true;
        } catch (LinkageError ignored) {
            return false;
        }
    }

    private static native long nativeCreate(int channelCount, int sampleRate);

    private static native int nativeEncode(long handle, ByteBuffer pcm, ByteBuffer out);

    private static native void nativeClose(long handle);
}
