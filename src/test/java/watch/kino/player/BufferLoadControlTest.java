/*
 * Sets the buffered duration and current bitrate of a BufferLoadControl directly and checks the
 * back-buffer length it reports. The cases cover a low and a high bitrate at a full buffer, a
 * buffer half way up its scale, a buffer below that scale, and the bitrate rule switched off.
 */
package watch.kino.player;

import static org.junit.Assert.assertEquals;

import androidx.media3.exoplayer.upstream.DefaultAllocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buffering policy: the back buffer follows the bitrate and how full the buffer is. */
@RunWith(RobolectricTestRunner.class)
public class BufferLoadControlTest {

    @Test
    public void backBufferDependsOnBitrateAndFill() {
        // Only the allocator matters to the assertions; the fields set below decide every result.
        BufferLoadControl control = new BufferLoadControl(new DefaultAllocator(true, 65536), 50000, 50000, 50000);
        control.bufferedDurationUs = 60_000_000L;
        control.currentBitrate = 3_000_000;
        // With 60 s buffered, above the 50 s top of the scale, the full bitrate-based length
        // applies: 3 Mbit/s gives 30 s.
        assertEquals(30_000_000L, control.getBackBufferDurationUs());
        control.currentBitrate = 8_000_000;
        // At 8 Mbit/s and the same full buffer the expected back buffer drops to 10 s.
        assertEquals(10_000_000L, control.getBackBufferDurationUs());
        // Half way between 15 s and 50 s buffered keeps half of the back buffer.
        control.bufferedDurationUs = 32_500_000L;
        assertEquals(5_000_000L, control.getBackBufferDurationUs());
        control.bufferedDurationUs = 10_000_000L;
        // 10 s buffered is below the 15 s bottom of the scale, so no back buffer is kept.
        assertEquals(0L, control.getBackBufferDurationUs());
        control.backBufferFromBitrate = false;
        control.bufferedDurationUs = 60_000_000L;
        // With backBufferFromBitrate off, even a full buffer at 8 Mbit/s keeps nothing.
        assertEquals(0L, control.getBackBufferDurationUs());
    }
}
