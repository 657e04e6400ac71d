/*
 * Selects a video track for a Media3 player by weighing a bandwidth meter, a BandwidthListener's
 * live and saved speeds, and per-format throughput statistics. updateSelectedTrack is the main
 * path: it detects seeks from position drift and consumes a pending external switch request. It
 * then asks selectBandwidthIndex for a target and holds, redirects away from UHD tracks or limits
 * the step size according to buffer depth, session age and switch timers, before pushing the
 * chosen format to the listener's BufferLoadControl. evaluateQueueSize reuses the same target to
 * discard queued chunks far ahead. requestFormatSwitch, resetState and isSwitchSuppressed share
 * wall-clock timestamps that gate switching for fixed windows after a request, and a selection
 * with a parentSelection mirrors that parent's index.
 */
package watch.kino.player;

import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.chunk.MediaChunk;
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;
import androidx.media3.exoplayer.trackselection.BaseTrackSelection;

import app.logging.DebugLog;
import app.info.BandwidthTracker;
import app.logging.LogHolder;
import com.google.common.collect.Iterables;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public final class BandwidthAdaptiveTrackSelection extends BaseTrackSelection {
  /**
   * Required bandwidth for a format. A positive declared bitrate is returned as is; otherwise the
   * value comes from a size tier. For example, 1280x720 gives 2,500,000, 854x480 gives 1,200,000
   * (height above 360), 640x360 gives 600,000, and 1920x1080 falls through to 5,000,000. Unset
   * dimensions (Format.NO_VALUE, -1) pass every upper bound and land on 600,000.
   */
  public static long estimateBitrate(Format format) {
    int bitrate = format.bitrate;
    if (bitrate > 0) return bitrate;

    if (isUhdFormat(format)) return 15_000_000L;
    if (format.height <= 720 && format.width <= 1280) {
      if (format.height > 480 || format.width > 854) {
        return 2_500_000L;
      }
      if (format.height > 360 || format.width > 640) {
        return 1_200_000L;
      }
      return 600_000L;
    }
    return 5_000_000L;
  }

  /**
   * UHD means at least 3200 wide or 1600 tall; otherwise the format id is matched
   * case-insensitively for "4k" or "2160". A 2560x1440 track counts only through its id, and a
   * null format is never UHD.
   */
  public static boolean isUhdFormat(Format format) {
    if (format == null) return false;
    if (format.width >= 3200 || format.height >= 1600)
      return true;
    String id = format.id;
    if (id != null) {
      String lower = id.toLowerCase(Locale.ROOT);
      return lower.contains("4k") || lower.contains("2160");
    }
    return false;
  }

  /**
   * Source of getTargetBitrate, one of three throughput inputs combined with the listener's live
   * speed and saved speed.
   */
  public final BandwidthTracker bandwidthMeter;
  /**
   * Buffer threshold in microseconds, converted from milliseconds in the constructor, below which
   * an upgrade is held if the last switch was under 30 s ago.
   */
  public final long minDurationUs;
  /**
   * Playout-time distance in microseconds beyond which queued chunks may be discarded by
   * evaluateQueueSize.
   */
  public final long maxDurationUs;
  /**
   * Fixed at 0.75: when the available duration is known and not above minDurationUs, the upgrade
   * buffer threshold becomes 75% of it.
   */
  public final float bitrateFraction;
  /**
   * Minimum gap between evaluateQueueSize passes, measured on clock.
   */
  public final long minUpdateIntervalMs;
  public final Clock clock;

  /**
   * Supplies live speed, per-format statistics in formatStats, sustainability checks and the
   * formatSink; the constructor links it back to this selection.
   */
  public final BandwidthListener estimator;

  /**
   * Wall-clock time of the last switch request or stamped downgrade; a thin-buffer upgrade is held
   * for 30 s after it.
   */
  public long lastSwitchTimeMs = 0L;
  /**
   * Wall-clock UHD hold mark set by requestFormatSwitch; while set and younger than the hold, UHD
   * upgrades are redirected to the top non-UHD track. Zero means unset.
   */
  public long lastUpgradeTimeMs = 0L;
  /**
   * Last buffer depth in ms, written by updateSelectedTrack and read by isSwitchSuppressed and the
   * step cooldown.
   */
  public long bufferedDurationMs = 0L;
  /**
   * Wall-clock session start; stability and the UHD hold mark both require 25 s elapsed.
   */
  public long sessionStartMs = java.lang.System.currentTimeMillis();

  /**
   * Previous position and clock time for seek detection; TIME_UNSET in either skips the check for
   * one call.
   */
  public long lastPlaybackPosUs = C.TIME_UNSET;
  public long lastUpdateRealtimeMs = C.TIME_UNSET;

  /**
   * When set, updateSelectedTrack copies this selection's index instead of evaluating bandwidth.
   */
  public BandwidthAdaptiveTrackSelection parentSelection;

  /**
   * For one track, writes each interface's entry from chunks (picked by indices[iface]) to slot 1,
   * and the sum over all interfaces to slot 0 of every interface. With two interfaces holding 100
   * and 300, slot 1 gets 100 and 300 and slot 0 gets 400 for both. chunks and indices need at
   * least sizes.length entries.
   */
  public static void accumulateChunkSizes(long[][][] sizes, int trackIdx, long[][] chunks, int[] indices) {
    long sum = 0;
    for (int iface = 0; iface < sizes.length; iface++) {
      long chunkSize = chunks[iface][indices[iface]];
      sizes[iface][trackIdx][1] = chunkSize;
      sum += chunkSize;
    }
    // A second pass is needed because the total is only known after every interface has been read.
    for (int iface = 0; iface < sizes.length; iface++) {
      sizes[iface][trackIdx][0] = sum;
    }
  }

  /**
   * estimator is dereferenced here, so it must be non-null. lastEvaluationMs starts at the current
   * clock time, so a first evaluateQueueSize within minUpdateIntervalMs keeps the whole queue.
   */
  public BandwidthAdaptiveTrackSelection(
      TrackGroup group,
      int[] tracks,
      BandwidthTracker bandwidthMeter,
      long minDurationMs,
      long maxDurationMs,
      long minUpdateIntervalMs,
      Clock clock,
      BandwidthListener estimator) {
    super(group, tracks);
    this.bandwidthMeter = bandwidthMeter;
    this.minDurationUs = minDurationMs * 1000L;
    this.maxDurationUs = maxDurationMs * 1000L;
    this.bitrateFraction = 0.75f;
    this.minUpdateIntervalMs = minUpdateIntervalMs;
    this.clock = clock;
    this.estimator = estimator;
    // A weak back-reference lets the listener reach this selection without keeping it reachable.
    estimator.playerRef = new WeakReference<>(this);
    this.playbackSpeed = 1.0f;
    // UNKNOWN sends the first updateSelectedTrack call into the initial-selection branch.
    this.selectionReason = C.SELECTION_REASON_UNKNOWN;
    this.lastEvaluationMs = clock.elapsedRealtime();
  }

  /**
   * Starting pick from the larger of saved and live speed; with no positive speed it returns 0,
   * the highest-bitrate track. A track fits when the speed is at least its rate times playback
   * speed times 1.15 for UHD or 1.25 otherwise, so a 2,000,000 bps 720p track at 1.0x needs
   * 2,500,000. While switching is suppressed, the current index is kept.
   */
  public int selectInitialIndex() {
    if (isSwitchSuppressed()) return currentIndex;

    long currentSpeed = BandwidthListener.readSavedSpeed();
    if (estimator != null) {
      currentSpeed = Math.max(currentSpeed, estimator.currentSpeed());
    }

    int selectedIndex = 0;
    if (currentSpeed > 0) {
      // First track whose required bandwidth fits, or the last track when none does.
      selectedIndex = length - 1;
      for (int i = 0; i < length; i++) {
        Format format = getFormat(i);
        // Taking the larger of measured and estimated rate keeps tracks without a declared bitrate
        // from looking free.
        long targetRate = Math.max(getEffectiveBitrate(format), estimateBitrate(format));
        float factor = isUhdFormat(format) ? 1.15f : 1.25f;
        if (currentSpeed >= (long) (targetRate * playbackSpeed * factor)) {
          selectedIndex = i;
          break;
        }
      }
    }
    LogHolder.tag("KINO_TRACK");
    DebugLog.debug();
    return selectedIndex;
  }

  /**
   * Scans only indices after startIndex, which are lower-bitrate tracks, for the first non-UHD
   * one; passing -1 gives the highest-bitrate non-UHD track. When none exists it returns length -
   * 1 even if that track is UHD, so it never returns -1.
   */
  public int findNextNonUhdIndex(int startIndex) {
    for (int i = startIndex + 1; i < length; i++) {
      if (!isUhdFormat(getFormat(i))) {
        return i;
      }
    }
    return length - 1;
  }

  /**
   * Restarts the evaluation clock and session age, and clears the saved position so the next
   * updateSelectedTrack skips seek detection.
   */
  @Override
  public void enable() {
    lastEvaluationMs = clock.elapsedRealtime();
    sessionStartMs = java.lang.System.currentTimeMillis();
    lastPlaybackPosUs = C.TIME_UNSET;
    lastUpdateRealtimeMs = C.TIME_UNSET;
  }

  /**
   * Keeps all state; enable later refreshes only the clock, session start and seek-detection
   * fields.
   */
  @Override
  public void disable() {}

  public long lastEvaluationMs;

  /**
   * Returns how many queued chunks to keep. All are kept within minUpdateIntervalMs of the last
   * pass, or when the last chunk starts less than maxDurationUs of playout time ahead. Otherwise
   * the first chunk starting at least maxDurationUs ahead with a lower height or effective bitrate
   * than selectBandwidthIndex's pick marks the discard point. Example: with maxDuration 25 s,
   * position 0, 720p chunks at 0, 10, 20 and 30 s, and a 1080p pick, it returns 3.
   */
  @Override
  public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
    long nowMs = clock.elapsedRealtime();
    // Both this method and updateSelectedTrack write lastEvaluationMs, so a track update also
    // postpones the next queue evaluation.
    if (lastEvaluationMs != C.TIME_UNSET && nowMs - lastEvaluationMs < minUpdateIntervalMs) {
      return queue.size();
    }
    lastEvaluationMs = nowMs;

    if (queue.isEmpty()) {
      return 0;
    }
    int queueSize = queue.size();
    // Media time is converted to playout time, so at 2x speed 30 s of media counts as 15 s.
    long bufferedDurationUs =
        Util.getPlayoutDurationForMediaDuration(
            queue.get(queueSize - 1).startTimeUs - playbackPositionUs, playbackSpeed);
    if (bufferedDurationUs < maxDurationUs) {
      return queueSize;
    }

    // Passing a clock time rather than Long.MIN_VALUE keeps excluded tracks out of the ideal pick.
    int idealSelectedIndex = selectBandwidthIndex(currentIndex, nowMs);
    Format idealFormat = getFormat(idealSelectedIndex);
    for (int i = 0; i < queueSize; i++) {
      MediaChunk chunk = queue.get(i);
      Format format = chunk.trackFormat;
      long mediaDurationBeforeThisChunkUs = chunk.startTimeUs - playbackPositionUs;
      long clockBufferedDurationUs =
          Util.getPlayoutDurationForMediaDuration(mediaDurationBeforeThisChunkUs, playbackSpeed);
      if (clockBufferedDurationUs >= maxDurationUs && format != null) {
        boolean isUhdCandidate = isUhdFormat(format);
        // Strict SD means at most 1280 wide and either 1 to 720 tall, or a positive width with
        // unknown height.
        boolean isStrictSdCandidate = format.width <= 1280 &&
                                      ((format.height > 0 && format.height <= 720) ||
                                       (format.width > 0 && format.width <= 1280 && format.height <= 0));

        // UHD chunks are kept unless they also pass the strict-SD size test, which only a format
        // marked UHD by its id on small dimensions can.
        if (isUhdCandidate && (!isStrictSdCandidate)) {
          continue;
        }
        // Discarding starts at the first qualifying chunk that is shorter or has a lower effective
        // bitrate than the pick, and every later chunk goes with it.
        if (idealFormat.height > format.height
            || getEffectiveBitrate(idealFormat) > getEffectiveBitrate(format)) {
          DebugLog.verbose(new Object[] {
              queueSize - i,
              clockBufferedDurationUs / 1000L,
              format.width,
              format.height,
              idealFormat.width,
              idealFormat.height});
          return i;
        }
      }
    }

    return queueSize;
  }

  /**
   * Returns the declared bitrate, raised to the measured average in formatStats when one exists.
   * Entries older than 25,000 ms by SystemClock.elapsedRealtime are removed and the declared
   * bitrate is returned. A measured 3,000,000 on a 2,500,000 format gives 3,000,000; a lower
   * measurement never reduces the declared value, which may itself be -1.
   */
  public int getEffectiveBitrate(Format format) {
    if (estimator == null) return format.bitrate;
    if (format == null) return C.LENGTH_UNSET;

    String key = BandwidthListener.formatKey(format);
    TimeAnchor stats = (TimeAnchor) estimator.formatStats.get(key);
    if (stats != null) {
      long age = SystemClock.elapsedRealtime() - stats.anchorUs;
      if (age > 25_000L) {
        estimator.formatStats.remove(key);
        DebugLog.verbose(new Object[] {key, format.width, format.height, age});
        return format.bitrate;
      }

      if (stats.clockRef.hasSamples()) {
        long avg = stats.clockRef.getEstimate();
        if (avg > 0) {
          return (int) Math.max(avg, format.bitrate);
        }
      }
    }

    return format.bitrate;
  }

  @Override
  public int getSelectedIndex() {
    return currentIndex;
  }

  @Override
  public int getSelectionReason() {
    return selectionReason;
  }

  @Override
  public Object getSelectionData() {
    return null;
  }

  public float playbackSpeed;
  /**
   * Index into this selection's tracks, which BaseTrackSelection orders by decreasing bitrate, so
   * 0 is the highest.
   */
  public int currentIndex;
  public int selectionReason;

  /**
   * Gates switching on two wall-clock timers: 60 s after upSwitchRequestMs, and after
   * lastSwitchRequestMs, 6 s unconditionally, then up to 30 s while bufferedDurationMs is under
   * 8,000. Example: a request 10 s ago with 5 s buffered suppresses switching; with 12 s buffered
   * it does not. Zero timers never suppress.
   */
  public boolean isSwitchSuppressed() {
    if (upSwitchRequestMs > 0
        && java.lang.System.currentTimeMillis() - upSwitchRequestMs < 60_000L) {
      return true;
    }

    if (lastSwitchRequestMs > 0) {
      long elapsed = java.lang.System.currentTimeMillis() - lastSwitchRequestMs;
      if (elapsed < 30_000L) {
        if (elapsed < 6_000L || bufferedDurationMs < 8_000L) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public void onPlaybackSpeed(float playbackSpeed) {
    this.playbackSpeed = playbackSpeed;
  }

  /**
   * Returns the first track, from highest bitrate down, whose required bandwidth times playback
   * speed fits the budget. The budget is the largest of meter target, live speed and saved speed,
   * or 100,000,000 when none is positive. The parameter shadows the field: the suppression exit
   * returns the field, while the headroom test uses the parameter. nowMs of Long.MIN_VALUE skips
   * exclusion. When nothing fits, it returns the last non-excluded, non-skipped track, or length -
   * 1.
   */
  public int selectBandwidthIndex(int currentIndex, long nowMs) {
    if (isSwitchSuppressed()) return this.currentIndex;

    long savedBitrate = BandwidthListener.readSavedSpeed();
    long currentSpeed = bandwidthMeter.getTargetBitrate();
    if (estimator != null) {
      long liveSpeed = estimator.currentSpeed();
      if (liveSpeed > 0) {
        currentSpeed = Math.max(currentSpeed, liveSpeed);
      }
    }
    long meterEstimate = bandwidthMeter.getTargetBitrate();
    boolean hasEstimate = currentSpeed > 0 || savedBitrate > 0 || meterEstimate > 0;
    long maxVideoBitrate;
    if (hasEstimate) {
      maxVideoBitrate = Math.max(currentSpeed, Math.max(savedBitrate, meterEstimate));
    } else {
      maxVideoBitrate = 100_000_000L;
    }

    int lowestBitrateNonBlacklistedIndex = length - 1;
    for (int i = 0; i < length; i++) {
      if (nowMs != Long.MIN_VALUE && isTrackExcluded(i, nowMs)) {
        continue;
      }

      Format format = getFormat(i);
      int effectiveBitrate = getEffectiveBitrate(format);
      long estBitrate = estimateBitrate(format);

      // Required bandwidth is the largest of the declared, measured and estimated rates.
      long requiredBandwidth = Math.max(format.bitrate, Math.max(effectiveBitrate, estBitrate));
      long effectiveMax = maxVideoBitrate;

      // UHD tracks need 15% headroom; a UHD track that fails is skipped without becoming the
      // fallback. With no estimate at all, this check is bypassed.
      if (isUhdFormat(format) && hasEstimate) {
        float uhdHeadroom = 1.15f;
        if (effectiveMax < (long) (requiredBandwidth * uhdHeadroom)) {
          continue;
        }
      }

      // Tracks above the parameter index get only 80% of the budget: with 6,000,000 available, a
      // 5,000,000 track above the current one would need 4,800,000 or less, so it is passed over.
      if (i < currentIndex && !isUhdFormat(format)) {
        effectiveMax = (long) (maxVideoBitrate * 0.8f);
      }

      // requiredBandwidth is narrowed to int before being scaled by speed and rounded.
      if (Math.round((int) requiredBandwidth * playbackSpeed) <= effectiveMax) {
        return i;
      }
      lowestBitrateNonBlacklistedIndex = i;
    }
    return lowestBitrateNonBlacklistedIndex;
  }

  /**
   * Every switch timer is cleared before selectInitialIndex; otherwise an active timer would make
   * it return the old index. The reason becomes INITIAL, so updateSelectedTrack evaluates
   * bandwidth again only once the queue is non-empty.
   */
  public void resetState() {
    DebugLog.debug(new Object[0]);
    lastUpgradeTimeMs = 0L;
    lastSwitchTimeMs = 0L;
    lastSwitchRequestMs = 0L;
    pendingFormatChange = false;
    upSwitchRequestMs = 0L;
    lastAdjustMs = 0L;
    switchWindowEndMs = 0L;
    // A value of -1 keeps isSwitchSuppressed's buffer condition true until updateSelectedTrack
    // records a real depth.
    bufferedDurationMs = C.LENGTH_UNSET;
    sessionStartMs = java.lang.System.currentTimeMillis();

    currentIndex = selectInitialIndex();
    selectionReason = C.SELECTION_REASON_INITIAL;
    lastPlaybackPosUs = C.TIME_UNSET;
    lastUpdateRealtimeMs = C.TIME_UNSET;
    if (estimator != null) {
      estimator.reset();
    }
  }

  public volatile long lastSwitchRequestMs = 0L;
  public boolean pendingFormatChange = false;
  public volatile long upSwitchRequestMs = 0L;
  public volatile long switchWindowEndMs = 0L;
  public long lastDownSwitchCheckMs = 0L;

  /**
   * Handles an external switch request. It stamps the request time, opens a 120 s window that
   * rate-limits upgrades, and sets pendingFormatChange so the next updateSelectedTrack only pushes
   * the format to the sink. A resolved track with a higher index is taken and starts the 60 s
   * suppression. Otherwise a UHD current track gives way to the next non-UHD one after it, or the
   * index moves up one, capped at length - 1.
   */
  public void requestFormatSwitch(Format selected) {
    long nowMs = java.lang.System.currentTimeMillis();
    lastSwitchRequestMs = nowMs;
    pendingFormatChange = true;

    lastSwitchTimeMs = nowMs;
    switchWindowEndMs = nowMs + 120_000L;

    Format currentFormat = getFormat(currentIndex);
    // A null request while on UHD, at least 25 s into the session, sets the UHD hold mark.
    if (selected == null && isUhdFormat(currentFormat)) {
      long elapsed = sessionStartMs > 0 ? java.lang.System.currentTimeMillis() - sessionStartMs : 0;
      if (elapsed >= 25_000L) {
        lastUpgradeTimeMs = nowMs;
      }
    }
    int oldIndex = currentIndex;
    int selectedIndex = -1;
    if (selected != null) {
      selectedIndex = indexOf(selected);
      if (selectedIndex == -1) {
        // Falls back to matching the id, then bitrate plus size, for a format that indexOf does
        // not find.
        for (int i = 0; i < length; i++) {
          Format candidate = getFormat(i);
          if (selected.id != null && selected.id.equals(candidate.id)) {
            selectedIndex = i;
            break;
          }
        }

        if (selectedIndex == -1) {
          for (int i = 0; i < length; i++) {
            Format candidate = getFormat(i);
            if (candidate.bitrate == selected.bitrate
                && candidate.width == selected.width
                && candidate.height == selected.height) {
              selectedIndex = i;
              break;
            }
          }
        }
      }
    }

    // Only a resolved index above the current one is adopted; a lower or unresolved one takes the
    // fallback steps.
    if (selectedIndex != -1 && selectedIndex > currentIndex) {
      upSwitchRequestMs = nowMs;
      currentIndex = selectedIndex;
    } else if (isUhdFormat(currentFormat)) {
      currentIndex = findNextNonUhdIndex(currentIndex);
    } else {
      currentIndex = Math.min(length - 1, currentIndex + 1);
    }

    selectionReason = C.SELECTION_REASON_ADAPTIVE;

    DebugLog.info(new Object[] {oldIndex, currentFormat.width, currentIndex, getFormat(currentIndex).width});
  }

  /**
   * Wall-clock time of the last suppressed-state step toward higher bitrate; such steps are at
   * least 25 s apart.
   */
  public long lastAdjustMs = 0L;

  /**
   * The steps run in a fixed order: parent shortcut, seek detection, pending external request,
   * then bandwidth evaluation. The result never has a higher index than the last queued chunk's
   * format, or the current index when that format is not in this group, and it is pushed to the
   * estimator's formatSink.
   */
  @Override
  public void updateSelectedTrack(
      long playbackPositionUs,
      long bufferedDurationUs,
      long availableDurationUs,
      List<? extends MediaChunk> queue,
      MediaChunkIterator[] mediaChunkIterators) {
    if (parentSelection != null) {
      int parentIndex = parentSelection.currentIndex;
      // The parent index is clamped to this selection's range; a parent at 5 with 3 tracks gives
      // 2.
      int clampedIndex = Math.max(0, Math.min(parentIndex, length - 1));
      if (clampedIndex != currentIndex) {
        DebugLog.debug(new Object[] {currentIndex, clampedIndex});
        currentIndex = clampedIndex;
        selectionReason = C.SELECTION_REASON_ADAPTIVE;
      }
      return;
    }

    long nowMs = clock.elapsedRealtime();
    // Publishes the current clock and media position as time bases on PlaybackLoadErrorPolicy.
    PlaybackLoadErrorPolicy.elapsedRealtimeBaseMs = SystemClock.elapsedRealtime();
    long positionMs = PlaybackLoadErrorPolicy.mediaTimeBaseMs = playbackPositionUs / 1000L;

    if (lastPlaybackPosUs != C.TIME_UNSET && lastUpdateRealtimeMs != C.TIME_UNSET) {
      long deltaUs = playbackPositionUs - lastPlaybackPosUs;
      float speed = playbackSpeed > 0 ? playbackSpeed : 1.0f;
      // Expected progress is real time times speed. Example: 1,000 ms after a call at 100 s, a
      // position of 50 s gives a delta of -50 s, and 110 s gives a 9 s drift over the 4 s
      // tolerance; either one clears caches and resets state.
      long driftUs = deltaUs - (long) ((nowMs - lastUpdateRealtimeMs) * 1000L * speed);

      long backJumpUs = 2_000_000L;
      long seekToleranceUs = 4_000_000L;

      // A backward jump or a position ahead of real time means a seek.
      if (deltaUs < -backJumpUs || driftUs > seekToleranceUs) {
        DebugLog.debug(new Object[] {
            deltaUs / 1000L,
            driftUs / 1000L,
            lastPlaybackPosUs / 1000L,
            positionMs});

        if (estimator != null) {
          estimator.clearCaches();
        }
        resetState();
      }
    }
    // Stored after any reset, so the next call compares against this position.
    lastPlaybackPosUs = playbackPositionUs;
    lastUpdateRealtimeMs = nowMs;

    // Consumes a requestFormatSwitch once: the requested format goes to the sink and this call
    // skips bandwidth evaluation.
    if (pendingFormatChange) {
      pendingFormatChange = false;
      BufferLoadControl sink = estimator == null ? null : estimator.formatSink;
      if (sink != null) {
        sink.updateVideoFormat(getFormat(currentIndex));
      }
      return;
    }

    // UNKNOWN from the constructor, and INITIAL with an empty queue, both send the call to the
    // initial-selection branch at the end.
    if (selectionReason != C.SELECTION_REASON_UNKNOWN
        && (selectionReason != C.SELECTION_REASON_INITIAL || !queue.isEmpty())) {
      int currentSelectedIndex = currentIndex;
      // Holds a selection reason, not an index: the reason restored when the index ends unchanged,
      // taken from the last queued chunk when that chunk's format belongs to this group.
      int lastQueuedIndex = selectionReason;
      int queueSelectedIndex =
          queue.isEmpty() ? -1 : indexOf(((MediaChunk) Iterables.getLast(queue)).trackFormat);
      if (queueSelectedIndex != -1) {
        lastQueuedIndex = ((MediaChunk) Iterables.getLast(queue)).trackSelectionReason;
        currentSelectedIndex = queueSelectedIndex;
      }

      int desiredSelectedIndex = selectBandwidthIndex(currentSelectedIndex, nowMs);
      boolean didDowngradeStruggling = false;
      // While suppressed, the pick stays at or after the current index. The index instead moves
      // two positions toward higher bitrate when it is unchanged, within 60 s of
      // upSwitchRequestMs, 6 s after the last request, with 30 s buffered and 25 s since the last
      // such step. It moves one position when currentIndex is 1 or the format at currentIndex - 2
      // is UHD.
      if (isSwitchSuppressed()) {
        desiredSelectedIndex = Math.max(desiredSelectedIndex, currentIndex);

        if (desiredSelectedIndex == currentIndex && currentIndex > 0) {
          long bufferedMs = bufferedDurationUs / 1000L;
          long nowWall = java.lang.System.currentTimeMillis();
          long sinceUpSwitch = upSwitchRequestMs > 0 ? java.lang.System.currentTimeMillis() - upSwitchRequestMs : C.TIME_UNSET;

          if (sinceUpSwitch != C.TIME_UNSET && sinceUpSwitch < 60_000L
              && nowWall - lastSwitchRequestMs >= 6_000L
              && bufferedMs >= 30_000L
              && (nowWall - lastAdjustMs) >= 25_000L) {

            int step = (bufferedMs >= 30_000L && currentIndex > 1
                && !isUhdFormat(getFormat(currentIndex - 2))) ? 2 : 1;
            desiredSelectedIndex = currentIndex - step;
            lastAdjustMs = java.lang.System.currentTimeMillis();
            DebugLog.debug(new Object[] {
                currentIndex,
                getFormat(currentIndex).width,
                desiredSelectedIndex,
                getFormat(desiredSelectedIndex).width});
            didDowngradeStruggling = true;
          }
        }

      }

      int currentWidth = getFormat(currentSelectedIndex).width;
      int desiredWidth = getFormat(desiredSelectedIndex).width;
      if (currentSelectedIndex != desiredSelectedIndex) {
        DebugLog.verbose(new Object[] {
            currentSelectedIndex,
            currentWidth,
            desiredSelectedIndex,
            desiredWidth,
            bufferedDurationUs / 1000000L});
      }

      long bufferedMs = bufferedDurationUs / 1000L;
      Format currentFormat = getFormat(currentSelectedIndex);
      // currentRate uses the same largest-of-three rule as selectBandwidthIndex, so rate
      // comparisons agree with its pick.
      int currentRate = (int) Math.max(currentFormat.bitrate, Math.max(getEffectiveBitrate(currentFormat), estimateBitrate(currentFormat)));
      int currentEff = getEffectiveBitrate(currentFormat);
      boolean isCurrentUhd = isUhdFormat(currentFormat);

      // Chunk duration comes from the last queued chunk, defaulting to 10 s when the queue is
      // empty or the chunk has no positive length.
      long avgChunkDurationUs = C.TIME_UNSET;
      if (!queue.isEmpty()) {
        MediaChunk lastChunk = (MediaChunk) Iterables.getLast(queue);
        long chunkDuration = lastChunk.endTimeUs - lastChunk.startTimeUs;
        if (chunkDuration > 0) {
          avgChunkDurationUs = chunkDuration;
        }
      }
      if (avgChunkDurationUs == C.TIME_UNSET) {
        avgChunkDurationUs = 10_000_000L;
      }

      // Startup grace is the larger of 20 s and two chunks: 6 s chunks give 20 s, and 12 s chunks
      // give 24 s.
      long startupGraceUs = Math.max(20_000_000L, avgChunkDurationUs * 2);
      long startupGraceMs = startupGraceUs / 1000L;

      long sessionElapsedMs =
          sessionStartMs > 0 ? java.lang.System.currentTimeMillis() - sessionStartMs : 0;
      // Stable means at least 25 s of wall-clock session and two queued chunks.
      boolean isStable =
          sessionElapsedMs >= 25_000L && queue.size() >= 2;
      boolean lowBufferAtStart =
          isStable
              && (bufferedDurationUs < startupGraceUs || bufferedMs < 20_000L);

      // Largest buffer at which a non-UHD upgrade is still held in a stable session: 6 s chunks
      // give min(20, max(6, 14)) = 14 s, and 12 s chunks give min(24, max(12, 8)) = 12 s.
      long maxSwitchPositionUs =
          Math.min(startupGraceUs, Math.max(avgChunkDurationUs, C.msToUs(20_000L) - avgChunkDurationUs));

      // With UHD current, the threshold is the full grace; otherwise it is capped at 19 s.
      long headroomThresholdMs = isCurrentUhd ? startupGraceMs : Math.min(startupGraceMs, 19_000L);

      // True when measured throughput on the current format is at least 1.2x its declared bitrate,
      // or the estimator reports it sustainable. Together with aggressiveMeasuredCap, it only
      // affects logging and whether a downgrade stamps lastSwitchTimeMs.
      boolean conservativeBandwidthCap =
          (currentFormat.bitrate > 0 && (long) currentEff >= (long) (currentFormat.bitrate * 1.2))
              || (estimator != null && estimator.isSustainable(currentFormat));

      long rawTp = bandwidthMeter.getTargetBitrate();
      long instantTp = estimator != null ? estimator.currentSpeed() : C.RATE_UNSET_INT;
      if (instantTp > 0) rawTp = Math.max(rawTp, instantTp);
      // This is the same budget selectBandwidthIndex uses: the largest of meter target, positive
      // live speed and saved speed.
      long effectiveEstimate = rawTp;

      effectiveEstimate = Math.max(effectiveEstimate, BandwidthListener.readSavedSpeed());

      // Example: a current rate of 5,000,000 needs an estimate of 6,000,000, plus a buffer above
      // the grace and at least 20 s.
      boolean aggressiveMeasuredCap =
          effectiveEstimate >= (long) (currentRate * 1.2) && bufferedMs > startupGraceMs && bufferedMs >= 20_000L;

      // Stored for isSwitchSuppressed and the step cooldown; lastEvaluationMs is refreshed so
      // evaluateQueueSize waits minUpdateIntervalMs from here.
      bufferedDurationMs = bufferedMs;

      lastEvaluationMs = nowMs;
      if (conservativeBandwidthCap && aggressiveMeasuredCap) {
        DebugLog.debug(new Object[] {
            currentRate,
            currentFormat.bitrate,
            effectiveEstimate,
            bufferedMs,
            currentSelectedIndex,
            currentWidth});
      }

      // With no UHD mark (lastUpgradeTimeMs 0), this is the full wall-clock time, so cleanUpgrade
      // then depends only on a 30 s buffer.
      long timeSinceUpgradeMs = java.lang.System.currentTimeMillis() - lastUpgradeTimeMs;

      long effectiveHoldMs = 60_000L;
      Format desiredFormat = getFormat(desiredSelectedIndex);
      int desiredRate = (int) Math.max(desiredFormat.bitrate, Math.max(getEffectiveBitrate(desiredFormat), estimateBitrate(desiredFormat)));
      boolean isDesiredUhd = isUhdFormat(desiredFormat);
      boolean segmentReady = bufferedMs >= 30_000L;

      // Highest rate among UHD tracks. highVelocity needs 45 s buffered and twice that rate, for
      // example 40,000,000 against UHD tracks of 15,000,000 and 20,000,000, and it shortens the
      // hold from 60 s to 20 s.
      long maxUhdEst = 0;
      for (int i = 0; i < length; i++) {
        Format f = getFormat(i);
        if (isUhdFormat(f)) {
          long rate = Math.max(f.bitrate, Math.max(getEffectiveBitrate(f), estimateBitrate(f)));
          maxUhdEst = Math.max(maxUhdEst, rate);
        }
      }

      boolean highVelocity = bufferedMs >= 45_000L && maxUhdEst > 0 && effectiveEstimate >= maxUhdEst * 2L;
      if (highVelocity) {
        effectiveHoldMs = 20_000L;
      }

      boolean cleanUpgrade = timeSinceUpgradeMs >= effectiveHoldMs && segmentReady;

      // Once the hold has passed with 30 s buffered, the UHD mark is cleared and the estimator
      // restarted.
      if (lastUpgradeTimeMs > 0 && cleanUpgrade) {
        DebugLog.debug(new Object[] {effectiveHoldMs / 1000L});
        lastUpgradeTimeMs = 0L;
        if (estimator != null) {
          estimator.reset();
        }
      }

      // When the current track is excluded, no hold rule applies and the raw pick goes straight to
      // the step limit and final clamp.
      boolean trackExcluded = isTrackExcluded(currentSelectedIndex, nowMs);

      if (!trackExcluded) {
        // The upgrade path is judged by rate. It holds when less than one chunk is buffered, for a
        // non-UHD target in a stable session with at most maxSwitchPositionUs buffered, or while
        // suppressed unless the suppressed-state step just ran.
        if (desiredRate > currentRate) {
          if (bufferedDurationUs < avgChunkDurationUs) {
            DebugLog.verbose(new Object[] {
                currentSelectedIndex, currentWidth, bufferedMs, avgChunkDurationUs / 1000L});
            desiredSelectedIndex = currentSelectedIndex;
          } else if (!isDesiredUhd && isStable && bufferedDurationUs <= maxSwitchPositionUs) {
            DebugLog.verbose(new Object[] {
                currentSelectedIndex, currentWidth, bufferedMs, maxSwitchPositionUs / 1000L});
            desiredSelectedIndex = currentSelectedIndex;
          } else if (!isSwitchSuppressed() || didDowngradeStruggling) {

            // While the UHD mark is set and its hold has not passed, a UHD target is replaced by
            // the highest-bitrate non-UHD track. That track is accepted only if it is above the
            // current one and the estimate covers 115% of its rate or 8 s is buffered.
            boolean canUpgradeToUhd =
                isDesiredUhd && lastUpgradeTimeMs > 0 && !cleanUpgrade;
            boolean desiredSustainable =
                estimator != null && estimator.isSustainable(desiredFormat);
            boolean nativeUpgradeSafe =
                desiredSustainable && effectiveEstimate >= (long) (desiredRate * 1.2);

            if (canUpgradeToUhd) {
              desiredSelectedIndex = findNextNonUhdIndex(-1);

              if (desiredSelectedIndex != -1 && desiredSelectedIndex < currentSelectedIndex) {
                Format targetSdr = getFormat(desiredSelectedIndex);
                int lowestUhdRate =
                    (int)
                        Math.max(
                            targetSdr.bitrate,
                            Math.max(getEffectiveBitrate(targetSdr), estimateBitrate(targetSdr)));

                if (effectiveEstimate >= (long) (lowestUhdRate * 1.15) || bufferedMs >= 8_000L) {
                  desiredWidth = targetSdr.width;
                  DebugLog.debug(new Object[] {
                      currentSelectedIndex, currentWidth, desiredSelectedIndex, desiredWidth});
                } else {
                  desiredSelectedIndex = currentSelectedIndex;
                }
              } else {
                DebugLog.verbose(new Object[] {
                    currentSelectedIndex,
                    currentWidth,
                    timeSinceUpgradeMs,
                    effectiveHoldMs,
                    bufferedMs});
                desiredSelectedIndex = currentSelectedIndex;
              }
            } else if (!desiredSustainable || nativeUpgradeSafe || lastUpgradeTimeMs <= 0) {
              // A UHD target also needs more buffer than headroomThresholdMs and an estimate of
              // 115% of its rate; failing either, the same non-UHD redirect is tried.
              if (isDesiredUhd
                  && (bufferedMs <= headroomThresholdMs
                      || (desiredRate > 0
                          && effectiveEstimate < (long) (desiredRate * 1.15f)))) {
                desiredSelectedIndex = findNextNonUhdIndex(-1);

                if (desiredSelectedIndex != -1 && desiredSelectedIndex < currentSelectedIndex) {
                  Format targetSdr = getFormat(desiredSelectedIndex);
                  int lowestUhdRate =
                      (int)
                          Math.max(
                              targetSdr.bitrate,
                              Math.max(getEffectiveBitrate(targetSdr), estimateBitrate(targetSdr)));

                  if (effectiveEstimate >= (long) (lowestUhdRate * 1.15) || bufferedMs >= 8_000L) {
                    desiredWidth = targetSdr.width;
                    DebugLog.debug(new Object[] {
                        effectiveEstimate,
                        desiredRate,
                        bufferedMs,
                        currentSelectedIndex,
                        currentWidth,
                        desiredSelectedIndex,
                        desiredWidth});
                  } else {
                    desiredSelectedIndex = currentSelectedIndex;
                  }
                } else {
                  DebugLog.verbose(new Object[] {
                      currentSelectedIndex,
                      currentWidth,
                      effectiveEstimate,
                      desiredRate,
                      bufferedMs,
                      startupGraceMs});
                  desiredSelectedIndex = currentSelectedIndex;
                }
              } else if (bufferedDurationUs < (availableDurationUs != C.TIME_UNSET && availableDurationUs <= minDurationUs ? (long) (availableDurationUs * bitrateFraction) : minDurationUs)) {
                // Reached when a non-UHD target has a buffer below minDurationUs, or below 75% of
                // the available duration when that duration is known and no larger: 8 s available
                // against a 10 s minimum gives 6 s. The upgrade is held if the last switch was
                // under 30 s ago.
                long timeSinceLastSwitch = java.lang.System.currentTimeMillis() - lastSwitchTimeMs;
                if (timeSinceLastSwitch < 30_000L) {
                  DebugLog.verbose(new Object[] {
                      currentSelectedIndex,
                      currentWidth,
                      currentSelectedIndex,
                      desiredWidth,
                      bufferedDurationUs / 1000000L});
                  desiredSelectedIndex = currentSelectedIndex;
                } else {
                  DebugLog.verbose(new Object[] {timeSinceLastSwitch});
                }
              }
            } else {
              DebugLog.verbose(new Object[] {
                  currentSelectedIndex,
                  currentWidth,
                  currentSelectedIndex,
                  desiredFormat.width,
                  effectiveEstimate});
              desiredSelectedIndex = currentSelectedIndex;
            }
          } else {
            DebugLog.verbose(new Object[] {java.lang.System.currentTimeMillis() - lastSwitchRequestMs});
            desiredSelectedIndex = currentSelectedIndex;
          }
        } else if (desiredRate < currentRate) {
          // Downgrades are not held here; these branches only stamp lastSwitchTimeMs, which holds
          // a later thin-buffer upgrade for 30 s.
          if (java.lang.System.currentTimeMillis() - lastSwitchRequestMs < 30_000L) {
            DebugLog.verbose(new Object[] {
                currentSelectedIndex, currentWidth, desiredSelectedIndex, desiredWidth});
            lastSwitchTimeMs = java.lang.System.currentTimeMillis();
          } else if (isStable && (lowBufferAtStart || (conservativeBandwidthCap && !aggressiveMeasuredCap))) {
            DebugLog.verbose(new Object[] {
                bufferedMs,
                startupGraceMs,
                currentSelectedIndex,
                currentWidth,
                desiredSelectedIndex,
                desiredWidth});
            lastSwitchTimeMs = java.lang.System.currentTimeMillis();
          }
        }
      }

      // Inside the switch window, move towards the target at most one or two steps at a time.
      long adaptationEndTimeMs = java.lang.System.currentTimeMillis();
      // The suppressed-state step is exempt. The cooldown is 3 s with 30 s buffered, else 10 s,
      // and during it the index stays. Afterwards one position toward higher bitrate is allowed,
      // or two with 45 s buffered when that format is not UHD. Example: current 4, target 1 and 50
      // s buffered give 2.
      if (!didDowngradeStruggling
          && desiredSelectedIndex < currentSelectedIndex
          && adaptationEndTimeMs < switchWindowEndMs) {
        long stepCooldownMs = bufferedDurationMs >= 30_000L ? 3_000L : 10_000L;

        long timeSinceCheckMs = java.lang.System.currentTimeMillis() - lastDownSwitchCheckMs;

        if (timeSinceCheckMs < stepCooldownMs) {
          desiredSelectedIndex = currentSelectedIndex;
        } else {
          int finalDropIndex = currentSelectedIndex - 1;
          if (bufferedMs >= 45_000L && finalDropIndex > 0) {
            int twoStepIndex = currentSelectedIndex - 2;
            if (!isUhdFormat(getFormat(twoStepIndex))) {
              finalDropIndex = twoStepIndex;
            }
          }

          if (finalDropIndex > desiredSelectedIndex) {
            DebugLog.verbose(new Object[] {
                currentSelectedIndex,
                currentWidth,
                finalDropIndex,
                getFormat(finalDropIndex).width,
                desiredSelectedIndex});
            desiredSelectedIndex = finalDropIndex;
          }
          lastDownSwitchCheckMs = java.lang.System.currentTimeMillis();
        }
        desiredWidth = getFormat(desiredSelectedIndex).width;
      }

      // Early in a stable session with a thin buffer, or while already on UHD, a UHD target is
      // replaced by the next non-UHD track after it, or by the last track.
      if (lowBufferAtStart
          && (isCurrentUhd || bufferedMs <= headroomThresholdMs)
          && isUhdFormat(getFormat(desiredSelectedIndex))) {
        int nonUhdIndex = findNextNonUhdIndex(desiredSelectedIndex);
        if (nonUhdIndex != -1) {
          desiredWidth = getFormat(nonUhdIndex).width;
          DebugLog.info(new Object[] {bufferedMs, startupGraceMs, nonUhdIndex, desiredWidth});
          desiredSelectedIndex = nonUhdIndex;
        }
      }

      // Final clamp: the result never has a higher index than the queued or current index,
      // overriding any earlier move to a later track.
      if (desiredSelectedIndex > currentSelectedIndex) {
        desiredSelectedIndex = currentSelectedIndex;
        desiredWidth = currentWidth;
      }

      if (desiredSelectedIndex != currentSelectedIndex) {
        DebugLog.verbose(new Object[] {
            currentSelectedIndex,
            currentWidth,
            desiredSelectedIndex,
            desiredWidth,
            bufferedDurationUs / 1000000L});
        selectionReason = C.SELECTION_REASON_ADAPTIVE;
      } else {
        DebugLog.verbose(new Object[] {
            currentSelectedIndex,
            currentWidth,
            bufferedDurationUs / 1000000L});
        selectionReason = lastQueuedIndex;
      }

      currentIndex = desiredSelectedIndex;

      // The sink is told about every evaluated choice, changed or not.
      BufferLoadControl sink = estimator == null ? null : estimator.formatSink;
      if (sink != null) {
        sink.updateVideoFormat(getFormat(desiredSelectedIndex));
      }
    } else {
      // Re-picks from speed alone on every call until a chunk is queued.
      selectionReason = C.SELECTION_REASON_INITIAL;
      currentIndex = selectInitialIndex();
    }
  }
}
