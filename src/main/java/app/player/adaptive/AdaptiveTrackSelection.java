/*
 * Picks an index into the format array d on each g() call, using a static throughput cache shared
 * by every instance, the bandwidth meter, a saved speed from BandwidthListener, and several
 * timestamps. updateEstimate feeds byte samples into estimateCache, and estimateBitrate reads them
 * back, clamped between the q field and twice that value. determineIdealIndex returns the first
 * index whose speed-scaled estimate fits the bandwidth, and g() then resets after a detected seek,
 * holds during a stable window, or adjusts that index. The instance held in activeInstance drives
 * audio-only selections and is nudged by updateActiveIndex.
 */
package app.player.adaptive;

import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import V.o_2;
import app.media.N_2;
import watch.kino.player.BandwidthListener;

/**
 * The volatile fields are written by the synchronized g() and by updateActiveIndex under the same
 * instance lock, so both updates never interleave.
 */
public final class AdaptiveTrackSelection extends E0.a {

    public final PlaybackClock bandwidthMeter;
    public final boolean audioOnly;
    public float playbackSpeed = 1f;

    /**
     * A value of -1 means nothing is chosen yet: b() and d() fall back to the superclass values,
     * and g() treats it as a hard reset.
     */
    public volatile int selectedIndex = -1;
    public volatile long lastUpdateTime;
    public volatile long lockUntilTime;
    public volatile long stableSince;
    public volatile long highQualityStart;
    /**
     * Holds bufferedDurationUs / 1000, so its unit is milliseconds; the thresholds compared
     * against it (8_000, 15_000, 30_000) are milliseconds too, and -1 marks the state right after
     * a reset.
     */
    public volatile long bufferedDurationSec = -1L;
    public volatile long resetTime;
    public volatile long lastUpgradeTime;

    public long lastDowngradeTime;
    public long lastSkipTime;
    /**
     * Sentinel meaning no position has been recorded, which skips the seek-drift check in g().
     */
    public long lastPositionUs = -9223372036854775807L;
    public long lastPlaybackUpdateTime;

    /**
     * Keyed by cacheKey and static, so every instance reads and clears the same entries; an entry
     * is ignored once 25,000 ms of elapsedRealtime pass after its last sample.
     */
    public static final ConcurrentHashMap<String, EstimateEntry> estimateCache =
            new ConcurrentHashMap<>();

    /**
     * Readers copy the reference to a local before calling get(), because it can be replaced or
     * collected at any time.
     */
    public static volatile WeakReference<AdaptiveTrackSelection> activeInstance;

    public AdaptiveTrackSelection(N_2 tg, int[] tracks, PlaybackClock bw) {
        super(tg, tracks, bw);
        this.bandwidthMeter = bw;
        o_2 f = tg.n[0];
        // Formats without video dimensions are treated as audio
        this.audioOnly = f.A <= 0 && f.z <= 0;
    }

    /**
     * With q = 3,000,000 and a cached estimate of 8,000,000, min(8M, 6M) = 6M and max(6M, 3M) = 6M
     * is returned; with q = 0 the cap is removed and the floor comes from the resolution.
     */
    public static long estimateBitrate(o_2 f) {
        String key = cacheKey(f);
        EstimateEntry entry = estimateCache.get(key);
        long bps = f.q;

        if (entry != null) {
            long now = SystemClock.elapsedRealtime();
            // The stale entry is removed, so the q field stands as the result until new samples
            // arrive.
            if (now - entry.cachedPositionUs > 25_000) {
                estimateCache.remove(key);
            } else if (entry.clock.hasEstimate()
                    && entry.clock.getEstimate() > 0L) {
                long maxAllowed = f.q > 0 ? f.q * 2L : Long.MAX_VALUE;
                bps = Math.max(
                        Math.min(entry.clock.getEstimate(), maxAllowed),
                        f.q);
            }
        }

        // Without a declared bitrate, fall back to a minimum guessed from the resolution
        long floor = f.q > 0 ? (long) f.q : (
                isHighResolution(f) ? 15_000_000L :
                        f.A <= 720 && f.z <= 1280
                                ? (f.A <= 480 && f.z <= 854
                                    ? (f.A <= 360 && f.z <= 640
                                        ? 600_000L : 1_200_000L)
                                    : 2_500_000L)
                        : 5_000_000L
        );
        // Example for q = 0 with A = 720 and z = 1280: A exceeds 480, so the floor is 2,500,000
        // and the result is at least that.
        return Math.max(bps, floor);
    }

    public static boolean isHighResolution(o_2 f) {
        return f.z >= 3200 || f.A >= 1600;
    }

    /**
     * When m is null or empty, formats with equal z, A and q share one cache entry.
     */
    public static String cacheKey(o_2 f) {
        if (f.m != null && !f.m.isEmpty()) return f.m;
        return f.z + "x" + f.A + "@" + f.q;
    }

    /**
     * Zero or negative inputs are dropped so the estimator never sees an empty sample; each sample
     * refreshes the entry's timestamp and so restarts its 25-second lifetime.
     */
    public static void updateEstimate(o_2 f, long bytes, long elapsedMs) {
        if (f == null || bytes <= 0 || elapsedMs <= 0) return;
        String key = cacheKey(f);
        EstimateEntry entry = estimateCache.get(key);
        if (entry == null) {
            entry = new EstimateEntry(f.q);
            estimateCache.put(key, entry);
        }
        entry.cachedPositionUs = SystemClock.elapsedRealtime();
        entry.clock.addSample(bytes, elapsedMs);
    }

    public static void updateActiveIndex(o_2 f) {
        WeakReference<AdaptiveTrackSelection> ref = activeInstance;
        if (ref == null) return;
        AdaptiveTrackSelection sel = ref.get();
        if (sel == null) return;
        // Locking the instance serializes this update with g(), which is synchronized on the same
        // object.
        synchronized (sel) {
            if (sel.selectedIndex < 0) return;
            long now = System.currentTimeMillis();
            sel.stableSince = now;
            sel.lastUpdateTime = now;
            // Opens a 60-second window during which g() rate-limits moves to a lower index.
            sel.lockUntilTime = now + 60_000L;
            o_2 current = sel.d[sel.selectedIndex];
            if (f == null && isHighResolution(current)) {
                long monoNow = SystemClock.elapsedRealtime();
                // highQualityStart is set only once 25,000 ms have passed since the last hard
                // reset, and only when the call passes no format while the current format is
                // high-resolution.
                if (sel.resetTime > 0 && monoNow - sel.resetTime >= 25_000) {
                    sel.highQualityStart = now;
                }
            }
            int targetIndex = sel.indexOfFormat(f);
            // A matching format at a higher index is adopted directly and counts as an upgrade;
            // otherwise the index advances by one, skipping high-resolution entries if the current
            // one is high-resolution. Example: index 2 of 5, no match, current not high, gives 3.
            if (targetIndex != -1 && targetIndex > sel.selectedIndex) {
                sel.selectedIndex = targetIndex;
                sel.lastUpgradeTime = now;
            } else {
                sel.selectedIndex = isHighResolution(current)
                        ? sel.nextNonHighIndex(sel.selectedIndex)
                        : Math.min(sel.b - 1, sel.selectedIndex + 1);
            }
        }
    }

    public static boolean hasConfirmedBitrate(o_2 f) {
        if (f.q <= 0) return false;
        EstimateEntry entry = estimateCache.get(cacheKey(f));
        if (entry == null) return false;
        // Needs a fresh estimate of at least 1.2 times q; with q = 4,000,000 that is 4,800,000.
        if (SystemClock.elapsedRealtime() - entry.cachedPositionUs > 25_000) return false;
        return entry.clock.hasEstimate()
                && entry.clock.getEstimate() >= (long) (f.q * 1.2);
    }

    @Override
    public final int b() {
        return selectedIndex >= 0 ? selectedIndex : q;
    }

    @Override
    public final int d() {
        // Returns 3 whenever this class has picked an index different from the superclass's q,
        // otherwise the superclass's r.
        return selectedIndex >= 0 && selectedIndex != q
                ? 3
                : r;
    }

    @Override
    public final void f(float speed) {
        // Speed is stored twice: in the superclass field p and locally, where it scales bitrate
        // estimates and the expected playback position.
        this.p = speed;
        this.playbackSpeed = speed;
    }

    @Override
    public final synchronized void g(long playbackPositionUs, long bufferedDurationUs,
            long availableDurationUs, List queue,
            s0.c_2[] iterators) {

        // Audio follows the index chosen by the active video selection
        if (audioOnly) {
            WeakReference<AdaptiveTrackSelection> ref = activeInstance;
            AdaptiveTrackSelection sync = ref != null ? ref.get() : null;
            if (sync != null && sync != this) {
                // Clamps the leader's index into this selection's range: a leader index of 7 with
                // b = 4 gives 3.
                selectedIndex = Math.max(0, Math.min(sync.b(), b - 1));
            } else {
                super.g(playbackPositionUs, bufferedDurationUs,
                        availableDurationUs, queue, iterators);
            }
            return;
        }

        long monoNow = SystemClock.elapsedRealtime();
        long wallNow = System.currentTimeMillis();

        // A position jump with an empty queue is treated as a seek and restarts the selection
        boolean needsHardReset = (selectedIndex < 0);
        if (lastPositionUs != -9223372036854775807L && !needsHardReset) {
            // Example: 2,000 ms of wall time at speed 1 predicts +2,000,000 µs; a real position
            // 10,000,000 µs away exceeds the 5,000,000 µs limit and, with an empty queue, forces a
            // reset.
            long expectedPosUs = lastPositionUs + (long) ((wallNow - lastPlaybackUpdateTime) * 1000L * playbackSpeed);
            long drift = Math.abs(playbackPositionUs - expectedPosUs);
            if (drift > 5_000_000 && queue.isEmpty()) {
                needsHardReset = true;
            }
        }
        lastPositionUs = playbackPositionUs;
        lastPlaybackUpdateTime = wallNow;

        super.g(playbackPositionUs, bufferedDurationUs, availableDurationUs,
                queue, iterators);

        bufferedDurationSec = bufferedDurationUs / 1000L;
        // Computed before the reset branch but not used when that branch returns.
        int idealIndex = determineIdealIndex(selectedIndex, q, monoNow);

        if (needsHardReset) {
            stableSince = 0;
            highQualityStart = 0;
            lastUpdateTime = 0;
            lockUntilTime = 0;
            bufferedDurationSec = -1L;
            resetTime = monoNow;
            lastUpgradeTime = 0;
            lastSkipTime = 0;
            // Clearing the static cache discards samples for every instance, not just this one.
            estimateCache.clear();
            if (bandwidthMeter instanceof PlaybackClock) {
                PlaybackClock clock = bandwidthMeter;
                clock.estimator.reset();
                clock.fallbackDurationUs = 0;
            }
            // Walks upward from index 0 to the first format whose estimate times speed times
            // margin fits the saved speed. Example: speed 10,000,000 and a non-high estimate of
            // 6,000,000 gives 7,500,000, which fits; if none fits, the last index is used, and
            // with no saved speed index 0 is kept.
            long savedSpeed = Math.max(BandwidthListener.readSavedSpeed(), bandwidthMeter.a());
            int startIndex = 0;
            if (savedSpeed > 0) {
                while (true) {
                    if (startIndex >= b) {
                        startIndex = b - 1;
                        break;
                    }
                    o_2 fi = d[startIndex];
                    boolean fiHigh = isHighResolution(fi);
                    float margin = fiHigh ? 1.3f : 1.25f;
                    if (savedSpeed >= (long) (estimateBitrate(fi) * playbackSpeed * margin)) {
                        break;
                    }
                    startIndex++;
                }
            }
            selectedIndex = startIndex;
            return;
        }

        int selIndex = selectedIndex;

        long bufMs = bufferedDurationUs / 1000L;
        bufferedDurationSec = bufMs;

        boolean recentUpgrade = lastUpgradeTime > 0
                && System.currentTimeMillis() - lastUpgradeTime < 60_000L;
        // Stable means an upgrade in the last 60 s, or stableSince within 30 s and either under 6
        // s old or the buffer below 8,000 ms.
        boolean stable = recentUpgrade || (stableSince > 0
                && (System.currentTimeMillis() - stableSince) < 30_000L
                && ((System.currentTimeMillis() - stableSince < 6_000L)
                    || bufferedDurationSec < 8_000L));

        if (stable) {
            // In the stable window the index never drops below the current one, except through the
            // skip below, which moves one or two indices lower.
            int target = Math.max(idealIndex, selIndex);
            if (target == selIndex && selIndex > 0) {
                long now = System.currentTimeMillis();
                boolean justUpgraded = lastUpgradeTime > 0
                        && System.currentTimeMillis() - lastUpgradeTime < 60_000L;
                if (justUpgraded
                        && (now - stableSince) >= 6_000L
                        && bufMs >= 30_000L
                        && now - lastSkipTime >= 25_000L) {
                    // Skips two indices only when the one two below is not high-resolution;
                    // lastSkipTime spaces skips at least 25 s apart.
                    int skip = (bufMs >= 30_000L && selIndex > 1
                            && !isHighResolution(d[selIndex - 2])) ? 2 : 1;
                    target = selIndex - skip;
                    lastSkipTime = System.currentTimeMillis();
                }
            }
            selectedIndex = target;
            return;
        }

        // Defaults to 10 s and uses the last queued item's g minus f only when that difference is
        // positive.
        long chunkDurationUs = 10_000_000;
        if (!queue.isEmpty()) {
            s0.a lastChunk = (s0.b) queue.get(queue.size() - 1);
            if (lastChunk.g > lastChunk.f) {
                chunkDurationUs = lastChunk.g - lastChunk.f;
            }
        }
        // At least 20 s of buffer, or two chunks: a 12,000,000 µs chunk gives 24,000,000 µs.
        long safetyBufferUs = Math.max(20_000_000L, chunkDurationUs * 2);

        // Aggressive mode needs 25 s since a reset, at least two queued items, and a buffer below
        // the safety level or under 20,000 ms.
        boolean aggressive = (resetTime > 0 && (monoNow - resetTime) >= 25_000)
                && queue.size() >= 2
                && (bufferedDurationUs < safetyBufferUs || bufMs < 20_000);

        long safeBuffer = safetyBufferUs / 1000L;

        o_2 currentFormat = d[selIndex];
        long currentLimit = estimateBitrate(currentFormat);

        long rawBw = Math.max(bandwidthMeter.a(),
                BandwidthListener.readSavedSpeed());

        hasConfirmedBitrate(currentFormat);
        if (rawBw >= (long) (currentLimit * 1.2) && bufMs > safeBuffer) {
            int bufferVsMinimum = Long.compare(bufMs, 20_000L);
        }

        long maxHighBps = 0;
        for (int i = 0; i < b; i++) {
            if (isHighResolution(d[i])) {
                long est = estimateBitrate(d[i]);
                if (est > maxHighBps) maxHighBps = est;
            }
        }
        boolean hasBigBuffer = bufMs >= 45_000;
        // Buffer of 45 s or more plus bandwidth at least twice the largest high-resolution
        // estimate shortens the probe to 20,000 ms.
        boolean strongSignal = hasBigBuffer && maxHighBps > 0 && rawBw >= maxHighBps * 2;
        long threshold = strongSignal ? 20_000 : 30_000;

        // The high-resolution probe ends once it has run long enough with a healthy buffer
        boolean probeExpired = wallNow - highQualityStart >= threshold
                && bufMs >= 30_000;
        // Ending the probe clears the shared cache, so estimates restart from the q fields.
        if (highQualityStart > 0 && probeExpired) {
            highQualityStart = 0;
            estimateCache.clear();
        }

        o_2 idealFormat = d[idealIndex];
        long idealLimit = estimateBitrate(idealFormat);

        boolean idealIsHigh = isHighResolution(idealFormat);
        boolean selBlacklisted = e(selIndex, monoNow);

        // These rules only restrain a move toward an ideal whose estimate exceeds the current one;
        // when e(selIndex, monoNow) is true the ideal stays as computed.
        if (!selBlacklisted && idealLimit > currentLimit) {
            if (bufferedDurationUs >= chunkDurationUs) {
                boolean idealUnderTest = idealIsHigh
                        && highQualityStart > 0
                        && !probeExpired;
                boolean idealConfirmed = hasConfirmedBitrate(idealFormat);
                boolean bandwidthCoversIdeal = idealConfirmed
                        && rawBw >= (long) (idealLimit * 1.2);

                if (idealUnderTest) {
                    idealIndex = selectLowerIndex(selIndex, rawBw, bufMs);
                } else if (!idealConfirmed || bandwidthCoversIdeal || highQualityStart <= 0) {
                    if (idealIsHigh && (bufMs <= safeBuffer
                            || (idealLimit > 0 && rawBw < (long) (idealLimit * 1.3f)))) {
                        idealIndex = selectLowerIndex(selIndex, rawBw, bufMs);
                    } else if (bufferedDurationUs < Math.max(chunkDurationUs, 10_000_000)
                            && System.currentTimeMillis() - lastUpdateTime < 30_000) {
                        idealIndex = selIndex;
                    }
                } else {
                    idealIndex = selIndex;
                }
            } else {
                idealIndex = selIndex;
            }
        }

        // Inside the lock window, step down gradually and not too often
        if (idealIndex < selIndex && wallNow < lockUntilTime) {
            // Moves to a lower index at most once per 3,000 ms with 30 s of buffer, else once per
            // 10,000 ms, and by one step, or two with a big buffer when the landing format is not
            // high-resolution. Example: current 4, ideal 1, big buffer, d[2] not high gives 2.
            long minDelay = bufferedDurationSec >= 30_000 ? 3_000 : 10_000;
            if (wallNow - lastDowngradeTime < minDelay) {
                idealIndex = selIndex;
            } else {
                int next = selIndex - 1;
                if (hasBigBuffer && next > 0 && !isHighResolution(d[next - 1])) {
                    next--;
                }
                if (next > idealIndex) idealIndex = next;
                lastDowngradeTime = wallNow;
            }
        }

        if (aggressive && isHighResolution(d[idealIndex])) {
            if (isHighResolution(currentFormat) || bufMs <= safeBuffer) {
                // Replaces a high-resolution ideal with the next index after it that is not
                // high-resolution.
                int fallback = nextNonHighIndex(idealIndex);
                if (fallback != -1) idealIndex = fallback;
            }
        }

        // Outside the stable and reset paths, the index follows the adjusted ideal index.
        selectedIndex = idealIndex;
    }

    /**
     * Offers the first non-high-resolution index from 0 only when it lies below selIndex and
     * either bandwidth is 1.15 times its estimate or the buffer holds 8,000 ms.
     */
    public final int selectLowerIndex(int selIndex, long bw, long bufMs) {
        int fallback = nextNonHighIndex(-1);
        if (fallback != -1 && fallback < selIndex) {
            long fbLimit = estimateBitrate(d[fallback]);
            if (bw >= (long) (fbLimit * 1.15) || bufMs >= 8_000) {
                return fallback;
            }
        }
        return selIndex;
    }

    /**
     * Returns b - 1 when no later index qualifies, even if that format is high-resolution.
     */
    public final int nextNonHighIndex(int start) {
        int i = start + 1;
        while (i < b) {
            if (!isHighResolution(d[i])) return i;
            i++;
        }
        return b - 1;
    }

    public final int determineIdealIndex(int selIndex, int idleIndex, long monoNow) {
        long bbwClock = bandwidthMeter instanceof PlaybackClock clock
                ? clock.getShortTermEstimate() : 0;
        long rawSavedSpeed = BandwidthListener.readSavedSpeed();
        // Bandwidth is the largest of the short-term clock estimate, the saved speed and 70% of
        // the meter's a(); with none positive the idle index is returned.
        long bwBase = Math.max(Math.max(bbwClock, rawSavedSpeed),
                (long) (bandwidthMeter.a() * 0.7f));
        if (bwBase <= 0) return idleIndex;

        long raw = bwBase;
        int maxIdx = b - 1;
        for (int i = 0; i < b; i++) {
            if (e(i, monoNow) && (bufferedDurationSec < 15_000
                    || System.currentTimeMillis() - stableSince < 6_000)) continue;
            o_2 f = d[i];
            long fEst = estimateBitrate(f);
            boolean fHigh = isHighResolution(f);

            // High-resolution formats need 30% headroom over their estimate.
            if (fHigh && raw < (long) (fEst * 1.3f)) continue;

            boolean isLowerThanActive = i < selIndex && !fHigh
                    && bufferedDurationSec < 15_000;
            // Indices below the current one that are not high-resolution are judged against 80% of
            // bandwidth while the buffer is under 15,000 ms: with 10,000,000 available, a
            // 9,000,000 estimate fails against 8,000,000.
            long compareBps = isLowerThanActive
                    ? (long) (raw * 0.8f) : raw;
            long adjustedBitrate = Math.round(fEst * playbackSpeed);
            if (adjustedBitrate <= compareBps) return i;
            // Skipped indices do not update maxIdx, so if every index is skipped the result is b -
            // 1.
            maxIdx = i;
        }
        return maxIdx;
    }

    public final int indexOfFormat(o_2 f) {
        if (f == null) return -1;
        for (int i = 0; i < b; i++) {
            o_2 fi = d[i];
            // Matching on m wins first; only if no m matches are q, z and A compared, and the
            // first hit in index order is returned.
            if (f.m != null && f.m.equals(fi.m)) return i;
        }
        for (int i = 0; i < b; i++) {
            o_2 fi = d[i];
            if (fi.q == f.q
                    && fi.z == f.z && fi.A == f.A) return i;
        }
        return -1;
    }
}
