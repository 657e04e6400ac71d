package androidx.media3.exoplayer.hls;

import androidx.media3.common.C;

public final class ChunkLoadDeadline {
    private ChunkLoadDeadline() {
    }

    public static boolean exceedsBuffer(long elapsedMs, long bufferedDurationUs, float speed) {
        // A speed that is zero, negative, infinite or NaN falls back to 1, since NaN fails both
        // comparisons.
        double divisor = (speed > 0.0f && speed < Float.POSITIVE_INFINITY) ? (double) speed : 1.0d;
        // A negative buffered duration counts as 0, and a negative elapsed time never exceeds it.
        // At speed 2, a buffered value of 10,000,000 us gives a threshold of 5,000 ms.
        return elapsedMs >= 0 && ((double) elapsedMs) > ((double) Math.max(0, bufferedDurationUs)) / 1000.0d / divisor;
    }

    public static boolean isWithinInitialLoadBudget(long elapsedMs, long estimatedChunkDurationUs, float speed) {
        double divisor = (speed > 0.0f && speed < Float.POSITIVE_INFINITY) ? (double) speed : 1.0d;
        // An unknown duration (0 or less) uses 10,000 ms.
        double durationMs = estimatedChunkDurationUs > 0 ? ((double) estimatedChunkDurationUs) / 1000.0d / divisor : 10000.0d;
        // Clamped to 6,000–20,000 ms. For example, 8,000,000 us at speed 2 gives 4,000 ms, raised
        // to 6,000. 30,000,000 us at speed 1 gives 30,000, lowered to 20,000.
        long budgetMs = (long) Math.max(6000.0d, Math.min(20000.0d, durationMs));
        return elapsedMs >= 0 && elapsedMs < budgetMs;
    }

    public static long remainingTimeMs(long downloadedBytes, long elapsedMs, long contentLength, long bitrateEstimate) {
        if (downloadedBytes <= 0 || elapsedMs < 0 || contentLength <= 0 || bitrateEstimate <= 0) {
            return C.TIME_UNSET;
        }
        // Keeps the difference below positive.
        if (downloadedBytes >= contentLength) {
            return 0;
        }
        // With 5,000 downloaded of a length of 9,000 and a bitrate of 32,000 bits per second, the
        // result is 4,000 × 8 × 1,000 / 32,000 = 1,000.
        double remainingMs = (((double) (contentLength - downloadedBytes)) * C.BITS_PER_BYTE * 1000.0d) / ((double) bitrateEstimate);
        // Values at or above 2^63 are capped before ceil and the cast to long.
        if (remainingMs >= 9.223372036854776E18d) {
            return Long.MAX_VALUE;
        }
        return (long) Math.ceil(remainingMs);
    }
}
