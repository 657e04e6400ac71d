/*
 * Measures download throughput in windows of about half a second while at least one transfer
 * session is open, and feeds each window to the bandwidth tracker. Sessions are counted. The first
 * beginSession starts a fresh window. addBytes and flushIfDue report once 500 ms have passed, and
 * the last endSession reports the final partial window. report also adds zero samples for idle
 * windows to the two averages the tracker holds, and logs at most about once a second.
 */
package watch.kino.player;

import app.info.BandwidthTracker;
import app.logging.DebugLog;

public final class BitrateMeter {

    private static final long WRITE_INTERVAL_MS = 500;
    private static final long MIN_LOG_SPAN_MS = 50;
    private static final long LOG_DEBOUNCE_MS = 1_000;

    public final BandwidthTracker medium;

    public long bytes;
    public long lastFlushAtMs;
    public int sessions;
    public boolean loggedInitial;
    public long lastLogAtMs;

    public BitrateMeter(BandwidthTracker medium) {
        this.medium = medium;
    }

    public final synchronized void beginSession(long nowMs) {
        // Only the first concurrent session resets the window; nested sessions share it.
        if (sessions == 0) {
            lastFlushAtMs = nowMs;
            bytes = 0;
        }
        sessions++;
    }

    public final synchronized void addBytes(int delta, long nowMs) {
        // Bytes arriving while no session is open are dropped.
        if (sessions == 0) return;
        bytes += delta;
        if (nowMs - lastFlushAtMs >= WRITE_INTERVAL_MS) {
            report(nowMs);
        }
    }

    public final synchronized void flushIfDue(long nowMs) {
        if (sessions > 0 && nowMs - lastFlushAtMs >= WRITE_INTERVAL_MS) {
            report(nowMs);
        }
    }

    public final synchronized void endSession(long nowMs) {
        if (sessions == 0) {
            return;
        }
        if (--sessions == 0) {
            report(nowMs);
        }
    }

    public final void report(long nowMs) {
        long windowMs = nowMs - lastFlushAtMs;
        // A window shorter than 50 ms is not reported; its bytes carry into the next window, or
        // are discarded if no session is open.
        if (windowMs >= MIN_LOG_SPAN_MS) {
            long windowBytes = bytes;
            medium.addSample(windowMs, windowBytes);
            // The tracker's source and state fields must hold DecayingAverage instances, or these
            // casts throw ClassCastException.
            DecayingAverage estimateFactory = (DecayingAverage) medium.source;
            DecayingAverage factory = (DecayingAverage) medium.state;
            // An idle window counts as a zero-throughput sample
            if (windowBytes == 0 && windowMs > 0) {
                // windowMs is already at least 50 here, so attributedMs equals windowMs; the
                // sample is in seconds, e.g. 700 ms gives 0.7.
                long attributedMs = Math.max(windowMs, MIN_LOG_SPAN_MS);
                estimateFactory.addSample(attributedMs / 1000.0, 0.0);
                factory.addSample(attributedMs / 1000.0, 0.0);
            }
            if (!loggedInitial || nowMs - lastLogAtMs >= LOG_DEBOUNCE_MS) {
                loggedInitial = true;
                lastLogAtMs = nowMs;
                // The third value is in Mbit/s: 125000 bytes over 500 ms gives 1000000 bits / 500
                // / 1000 = 2.0.
                DebugLog.log(new Object[] {
                        windowMs,
                        bytes,
                        bytes * 8.0 / windowMs / 1e3,
                        Math.round(estimateFactory.getAverage()) / 1e6,
                        Math.round(factory.getAverage()) / 1e6,
                        sessions});
            }
            lastFlushAtMs = nowMs;
            bytes = 0;
        } else if (sessions == 0) {
            bytes = 0;
        }
    }
}
