/*
 * Collects periodic playback samples of buffered seconds, network bitrate, frame rate and video
 * size in fixed arrays of 3600 slots. A separate queue records video size changes, and both are
 * trimmed to the last hour. bytesTransferred is atomic and ThroughputTransferListener adds to it
 * as network bytes arrive, while recordSample turns the bytes since the previous stored sample
 * into a bitrate. snapshot copies the in-window samples out oldest first and computes
 * time-weighted averages plus a count of switches to a smaller resolution. reset clears everything
 * and restarts sampling from the given time.
 */
package watch.kino.player;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicLong;

/** Ring buffer of playback samples (each at least one second long) covering the last hour. */
public final class ThroughputTracker {
  public final AtomicLong bytesTransferred = new AtomicLong();
  /**
   * Slot i of each parallel array describes the same sample; writeIndex is the next slot to fill,
   * and sampleCount is how many slots before it are valid.
   */
  public final long[] timestamps = new long[3600];
  public final long[] durations = new long[3600];
  public final float[] bufferedSeconds = new float[3600];
  public final float[] bitrates = new float[3600];
  public final float[] frameRates = new float[3600];
  public final int[] widths = new int[3600];
  public final int[] heights = new int[3600];
  public final ArrayDeque<TimedSize> formats = new ArrayDeque<>();
  public int writeIndex;
  public int sampleCount;
  /**
   * -1 means no baseline yet, so the first recordSample only sets the baseline time and byte
   * count.
   */
  public long lastTimestamp = -1;
  public long baseBytes;

  public final void recordFormat(int width, int height, long timestamp) {
    // Non-positive sizes mean no known video size and are ignored.
    if (width <= 0 || height <= 0) return;
    TimedSize last = (TimedSize) formats.peekLast();

    // Only real size changes are queued, so a run of samples with the same size adds a single
    // entry.
    if (last == null || last.width != width || last.height != height) {
      formats.addLast(new TimedSize(width, height, timestamp));
    }
    // 3600000 ms is one hour.
    evictBefore(timestamp - 3600000);
  }

  public final void reset(long timestamp) {
    bytesTransferred.set(0);
    baseBytes = 0;
    lastTimestamp = timestamp;
    writeIndex = 0;
    sampleCount = 0;
    formats.clear();
  }

  public final void recordSample(
      long timestamp,
      long bufferedMs,
      int width,
      int height,
      double frameRate) {
    recordFormat(width, height, timestamp);

    if (lastTimestamp < 0) {
      lastTimestamp = timestamp;
      baseBytes = bytesTransferred.get();
      return;
    }
    
    long duration = timestamp - lastTimestamp;
    // Calls less than a second after the last stored sample are dropped without moving the
    // baseline, so their bytes count toward the next stored sample.
    if (duration < 1000) return;
    
    // Example: 500000 new bytes over 2000 ms store 500000 × 0.008 / 2000 = 2 Mbit/s as the
    // bitrate.
    long totalBytes = bytesTransferred.get();
    timestamps[writeIndex] = timestamp;
    durations[writeIndex] = duration;
    widths[writeIndex] = width > 0 && height > 0 ? width : 0;
    heights[writeIndex] = width > 0 && height > 0 ? height : 0;
    bufferedSeconds[writeIndex] = Math.max(0, bufferedMs) / 1000f;
    // NaN, infinite and non-positive frame rates are stored as 0.
    frameRates[writeIndex] =
        frameRate > 0 && frameRate <= Float.MAX_VALUE ? (float) frameRate : 0f;
    // Bytes per millisecond times 0.008 gives megabits per second.
    bitrates[writeIndex] =
        Math.max(0, totalBytes - baseBytes) * 0.008f / duration;

    // Once 3600 samples exist, the oldest slot is overwritten and sampleCount stays at 3600.
    writeIndex = (writeIndex + 1) % 3600;
    sampleCount = Math.min(sampleCount + 1, 3600);
    lastTimestamp = timestamp;
    baseBytes = totalBytes;
  }

  public final ThroughputSnapshot snapshot() {
    // The window ends at the later of the last sample time and the last size change.
    long latestTimestamp =
        formats.isEmpty()
            ? lastTimestamp
            : Math.max(lastTimestamp, ((TimedSize) formats.peekLast()).timeMs);
    long startAt = latestTimestamp - 3600000;
    // start is the oldest valid slot: with writeIndex 5 and sampleCount 10 it is (5 − 10 + 3600) %
    // 3600 = 3595.
    int start = (writeIndex - sampleCount + 3600) % 3600;

    // Samples older than the window are dropped for good by shrinking sampleCount, not just
    // skipped for this snapshot.
    while (sampleCount > 0 && timestamps[start] < startAt) {
      sampleCount--;
      start = (start + 1) % 3600;
    }

    evictBefore(startAt);
    long[] outTimestamps = new long[sampleCount];
    float[] outBuffered = new float[sampleCount];
    float[] outBitrates = new float[sampleCount];
    float[] outFrameRates = new float[sampleCount];
    int[] outWidths = new int[sampleCount];
    int[] outHeights = new int[sampleCount];
    double weightedBuffered = 0;
    double weightedBitrate = 0;
    double weightedFrameRate = 0;
    long duration = 0;

    for (int i = 0; i < sampleCount; i++) {
      int index = (start + i) % 3600;
      outTimestamps[i] = timestamps[index];
      outBuffered[i] = bufferedSeconds[index];
      outBitrates[i] = bitrates[index];
      outFrameRates[i] = frameRates[index];
      outWidths[i] = widths[index];
      outHeights[i] = heights[index];
      // Each sample is weighted by its duration clipped to the window: a 5000 ms sample ending
      // 2000 ms after startAt counts for 2000 ms.
      long sampleDuration = Math.min(durations[index], timestamps[index] - startAt);
      weightedBuffered += (double) bufferedSeconds[index] * sampleDuration;
      weightedBitrate += (double) bitrates[index] * sampleDuration;
      weightedFrameRate += (double) frameRates[index] * sampleDuration;
      duration += sampleDuration;
    }

    long[] formatTimestamps = new long[formats.size()];
    int[] formatWidths = new int[formats.size()];
    int[] formatHeights = new int[formats.size()];
    TimedSize previous = null;
    double weightedWidth = 0;
    double weightedHeight = 0;
    int formatIndex = 0;
    int formatChanges = 0;
    long formatDuration = 0;

    for (TimedSize format : formats) {
      formatTimestamps[formatIndex] = format.timeMs;
      formatWidths[formatIndex] = format.width;
      formatHeights[formatIndex] = format.height;
      // Counts switches to a smaller resolution inside the window.
      if (previous != null
          && format.timeMs >= startAt
          && (long) format.width * format.height < (long) previous.width * previous.height) {
        formatChanges++;
      }

      if (previous != null) {
        // Each size is weighted by the time it lasted inside the window, from its start (or from
        // startAt, if that is later) until the next change.
        long sampleDuration = Math.max(0, format.timeMs - Math.max(startAt, previous.timeMs));
        weightedWidth += (double) previous.width * sampleDuration;
        weightedHeight += (double) previous.height * sampleDuration;
        formatDuration += sampleDuration;
      }

      previous = format;
      formatIndex++;
    }

    if (previous != null) {
      // The last size is taken to last until latestTimestamp.
      long sampleDuration = Math.max(0, latestTimestamp - Math.max(startAt, previous.timeMs));
      weightedWidth += (double) previous.width * sampleDuration;
      weightedHeight += (double) previous.height * sampleDuration;
      formatDuration += sampleDuration;
    }

    // Averages fall back to 0 when no in-window time was added up, which avoids dividing by zero.
    return new ThroughputSnapshot(
        outTimestamps,
        outBuffered,
        outBitrates,
        outFrameRates,
        bytesTransferred.get(),
        formatTimestamps,
        formatWidths,
        formatHeights,
        formatChanges,
        duration == 0 ? 0 : (float) (weightedBuffered / duration),
        duration == 0 ? 0 : (float) (weightedBitrate / duration),
        duration == 0 ? 0 : (float) (weightedFrameRate / duration),
        formatDuration == 0 ? 0 : (int) Math.round(weightedWidth / formatDuration),
        formatDuration == 0 ? 0 : (int) Math.round(weightedHeight / formatDuration));
  }

  /** Drops old formats, keeping the last one that started before the given time. */
  public final void evictBefore(long timestamp) {
    // Removing and then restoring the first entry lets the loop look at the second one; the loop
    // never empties the queue.
    while (formats.size() > 1) {
      TimedSize removed = (TimedSize) formats.removeFirst();
      if (((TimedSize) formats.peekFirst()).timeMs >= timestamp) {
        formats.addFirst(removed);
        return;
      }
    }
  }
}
