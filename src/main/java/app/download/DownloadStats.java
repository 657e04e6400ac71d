/*
 * Per-key sample for SpeedTracker: last time, last byte count and smoothed speed.
 */
package app.download;

public final class DownloadStats {
    public long lastTime;
    public long lastBytes;
    public long speed;
}
