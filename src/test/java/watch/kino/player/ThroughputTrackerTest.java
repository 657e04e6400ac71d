/*
 * Feeds ThroughputTracker three one-second samples with a manual byte count and checks the graph
 * snapshot: per-second bitrate, resolution down-switches and the buffer level.
 */
package watch.kino.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Graph data: per-second bitrate in Mbit/s and the count of steps down in resolution. */
public class ThroughputTrackerTest {

    @Test
    public void snapshotHasBitrateAndDownSwitches() {
        ThroughputTracker tracker = new ThroughputTracker();
        tracker.reset(0L);
        // The arguments are time in ms, buffered duration, width, height and frame rate.
        tracker.recordSample(1000L, 20000L, 1920, 1080, 25.0);
        // The 125000 bytes added between the first and second samples are 1,000,000 bits in one
        // second, which is the 1.0 Mbit/s expected at index 1.
        tracker.bytesTransferred.addAndGet(125000L);
        tracker.recordSample(2000L, 20000L, 1920, 1080, 25.0);
        // Going from 1920x1080 to 1280x720 is the one step down in resolution; no bytes arrived in
        // this second, so its bitrate is 0.
        tracker.recordSample(3000L, 10000L, 1280, 720, 25.0);

        ThroughputSnapshot s = tracker.snapshot();
        assertEquals(3, s.metricTimes.length);
        assertEquals(1.0f, s.bitrates[1], 1e-6f);
        assertEquals(0f, s.bitrates[2], 0f);
        assertEquals(1, s.resolutionSwitches);
        // 50/3 is the mean of the three buffer samples in seconds: (20 + 20 + 10) / 3.
        assertEquals(50f / 3, s.currentBufferLevel, 1e-4f);
    }
}
