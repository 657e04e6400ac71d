/*
 * Estimates download speed in bytes per second for each key from successive cumulative byte
 * counts, keeping one DownloadStats per key in the samples map.
 */
package app.download;

import java.util.HashMap;

public final class SpeedTracker {
    public final HashMap samples;

    public SpeedTracker(int mode) {
        switch (mode) {
            case 1:
                this.samples = new HashMap();
                return;
            case 2:
                this.samples = new HashMap();
                new HashMap();
                return;
            case 3:
                this.samples = new HashMap();
                return;
            default:
                this.samples = new HashMap();
                return;
        }
    }

    public long updateSpeed(long bytes, boolean track, String key) {
        HashMap map = this.samples;
        // Passing track as false drops the key's history and reports 0, so the next tracked call
        // starts over.
        if (!track) {
            map.remove(key);
            return 0L;
        }
        long now = System.currentTimeMillis();
        DownloadStats stats = (DownloadStats) map.get(key);
        if (stats == null) {
            DownloadStats first = new DownloadStats();
            first.lastTime = now;
            first.lastBytes = bytes;
            map.put(key, first);
            return 0L;
        }
        long timeDelta = now - stats.lastTime;
        long bytesDelta = bytes - stats.lastBytes;
        // Zero elapsed time or a falling byte count skips the estimate, but the baseline below
        // still moves forward.
        if (timeDelta > 0 && bytesDelta >= 0) {
            // Example: 500000 bytes in 2000 ms gives 250000 B/s; with a prior speed of 150000, the
            // stored value becomes 200000.
            long currentSpeed = (bytesDelta * 1000) / timeDelta;
            long oldSpeed = stats.speed;
            stats.speed = oldSpeed == 0 ? currentSpeed : (oldSpeed + currentSpeed) / 2;
        }
        stats.lastTime = now;
        stats.lastBytes = bytes;
        return stats.speed;
    }
}
