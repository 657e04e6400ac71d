/*
 * Marks where the position-based figures restart after a user seek.
 */
package watch.kino.player;

import android.os.SystemClock;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Start of the position-based figures, moved by every user seek. The listener is held weakly.
 */
public final class PositionTracker {
    /**
     * Weak, so this tracker never keeps the listener alive; get() may return null once it is
     * collected.
     */
    public final Reference<PositionListener> listenerRef;
    /**
     * Zero until the first reset.
     */
    public long resetAtMs;

    public PositionTracker(PositionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void reset() {
        // elapsedRealtime is monotonic and counts deep sleep, so clock changes do not shift the
        // mark.
        resetAtMs = SystemClock.elapsedRealtime();
    }
}
