/*
 * Collects 2-byte samples in little-endian order into a fixed-size direct buffer and records the
 * presentation time of the first appended frame. Capacity is 3072 bytes per channel, for example
 * 6144 for stereo.
 */
package watch.kino.player;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TimestampedPcmBuffer {
    public final ByteBuffer buffer;
    public final int sampleRate;
    public final int bytesPerFrame;
    public boolean hasStartTime;
    public long startTimeUs;

    public TimestampedPcmBuffer(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.bytesPerFrame = 2 * channelCount;
        this.buffer = ByteBuffer.allocateDirect(1024 * 3 * channelCount)
                .order(ByteOrder.LITTLE_ENDIAN);
    }

    public void append(ByteBuffer input, long presentationTimeUs, int inputStartPosition) {
        if (!hasStartTime) {
            long bytesConsumed = input.position() - inputStartPosition;
            long framesConsumed = bytesConsumed / bytesPerFrame;
            // The start time is shifted by the frames the caller had already consumed. At 48000 Hz
            // stereo, 400 bytes give 100 frames, which adds 2083 µs.
            startTimeUs = presentationTimeUs + (framesConsumed * 1000000L / sampleRate);
            hasStartTime = true;
        }
        final int limit = input.limit();
        // Input beyond the free space stays unread, and restoring the limit afterwards lets the
        // caller see that remainder.
        input.limit(input.position() + Math.min(input.remaining(), buffer.remaining()));
        buffer.put(input);
        input.limit(limit);
    }
}
