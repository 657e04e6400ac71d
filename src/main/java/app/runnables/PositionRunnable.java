/*
 * Delayed reset of a scrub position: it remembers the position that was current when posted, and
 * clears the controller's stored value only if nothing has changed it since.
 */
package app.runnables;

import androidx.media3.common.C;

import app.controls.ControlsController;
import app.controls.ScrubListener;

/**
 * Posted 800 ms after a scrub ends (kind 1): when no newer scrub has changed the stored position,
 * it is cleared and the time label goes back to the player's position.
 */
public final class PositionRunnable implements Runnable {
    public final ScrubListener listener;
    public final long position;
    public final int kind;

    public PositionRunnable(ScrubListener listener, long position, int kind) {
        this.listener = listener;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        ControlsController controller = listener.controls;
        // E.g. posted at 60000 ms, but a later scrub stored 65000 ms: this run exits and the later
        // runnable does the reset.
        if (controller.scrubPosition != position) return;
        // TIME_UNSET marks that no scrub position is held.
        controller.scrubPosition = C.TIME_UNSET;
        controller.updateRemainingTime();
    }
}
