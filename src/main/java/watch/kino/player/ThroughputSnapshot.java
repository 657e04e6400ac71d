/*
 * Immutable bundle of tracker readings for one drawing pass: two time series plus the latest
 * single values.
 */
package watch.kino.player;

/**
 * The last hour of ThroughputTracker samples, copied for display in the stats line and graphs.
 */
public final class ThroughputSnapshot {
    /**
     * metricTimes, bufferLevels, bitrates and dropRates are parallel, so index i of each belongs
     * to the same sample.
     */
    public final long[] metricTimes;
    public final float[] bufferLevels;
    public final float[] bitrates;
    public final float[] dropRates;
    public final long throughputBps;
    /**
     * videoTimes, videoWidths and videoHeights form a second parallel series, with one entry per
     * resolution change.
     */
    public final long[] videoTimes;
    public final int[] videoWidths;
    public final int[] videoHeights;
    public final int resolutionSwitches;
    /**
     * The current values hold the latest readings, which need not match the last array entry.
     */
    public final float currentBufferLevel;
    public final float currentBitrate;
    public final float currentDropRate;
    public final int currentWidth;
    public final int currentHeight;

    public ThroughputSnapshot(long[] metricTimes, float[] bufferLevels, float[] bitrates, float[] dropRates,
            long throughputBps, long[] videoTimes, int[] videoWidths, int[] videoHeights, int resolutionSwitches,
            float currentBufferLevel, float currentBitrate, float currentDropRate, int currentWidth, int currentHeight) {
        // The arrays are stored as given, with no copy of their own; a caller that writes to them
        // later changes the snapshot too.
        this.metricTimes = metricTimes;
        this.bufferLevels = bufferLevels;
        this.bitrates = bitrates;
        this.dropRates = dropRates;
        this.throughputBps = throughputBps;
        this.videoTimes = videoTimes;
        this.videoWidths = videoWidths;
        this.videoHeights = videoHeights;
        this.resolutionSwitches = resolutionSwitches;
        this.currentBufferLevel = currentBufferLevel;
        this.currentBitrate = currentBitrate;
        this.currentDropRate = currentDropRate;
        this.currentWidth = currentWidth;
        this.currentHeight = currentHeight;
    }
}
