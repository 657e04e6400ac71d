/*
 * Moves a seek position to a nearby key frame when that move is worthwhile and keeps the seek's
 * direction relative to the playback target, otherwise keeps the position; key frame times must be
 * in ascending order.
 */
package androidx.media3.exoplayer.hls;

import androidx.media3.common.C;
import androidx.media3.common.util.UnstableApi;

@UnstableApi
final class KeyFrameSeekSnap {
    private static final long EXACT_US = 1000000;
    public static final int MAX_KEY_FRAMES = 4096;
    private static final long MAX_SHIFT_US = 4000000;
    private static final long MIN_MOVE_US = 1000000;

    private KeyFrameSeekSnap() {
    }

    public static long pick(long warped, long playbackTarget, long[] keyFrameTimesUs, int keyFrameCount, long endTimeUs) {
        // Positions before the first key frame or after endTimeUs are returned unchanged.
        if (keyFrameCount == 0 || warped < keyFrameTimesUs[0] || warped > endTimeUs) {
            return warped;
        }
        int i = keyFrameCount - 1;
        int prev = -1;
        while (true) {
            if (i < 0) {
                break;
            } else if (keyFrameTimesUs[i] <= warped) {
                prev = i;
                break;
            } else {
                i--;
            }
        }
        if (prev == -1) {
            return warped;
        }
        long keyFrameUs = keyFrameTimesUs[prev];
        long backward = warped - keyFrameUs;
        // A position within 1 s after its key frame is kept as is.
        if (backward <= 1000000) {
            return warped;
        }
        // With no playback target, or a seek at or past it, the seek counts as forward.
        boolean forward = playbackTarget == C.TIME_UNSET || warped >= playbackTarget;
        boolean prevUsable = backward <= MAX_SHIFT_US && keepsDirection(keyFrameUs, playbackTarget, forward);
        int next = prev + 1;
        boolean hasNext = next < keyFrameCount;
        long nextUs = hasNext ? keyFrameTimesUs[next] : C.TIME_UNSET;
        boolean nextUsable = hasNext && nextUs - warped <= MAX_SHIFT_US && keepsDirection(nextUs, playbackTarget, forward);
        if (prevUsable && nextUsable) {
            // Example with no target: warped 5,500,000 between key frames 3,000,000 and 7,000,000
            // gives backward 2,500,000 against forward 1,500,000, so 7,000,000 wins; ties go to
            // the earlier frame.
            return backward <= nextUs - warped ? keyFrameTimesUs[prev] : nextUs;
        } else if (prevUsable) {
            return keyFrameTimesUs[prev];
        } else {
            return nextUsable ? nextUs : warped;
        }
    }

    private static boolean keepsDirection(long keyFrameUs, long playbackTarget, boolean forward) {
        if (playbackTarget == C.TIME_UNSET) {
            return true;
        }
        // A key frame must land at least 1 s beyond the target in the seek's direction.
        return forward ? keyFrameUs >= playbackTarget + 1000000 : keyFrameUs <= playbackTarget - 1000000;
    }
}
