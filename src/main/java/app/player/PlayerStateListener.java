/*
 * Creating the listener installs a new PositionTracker on the controller that reports back here,
 * replacing any earlier tracker.
 */
package app.player;

import androidx.media3.common.Player;

import watch.kino.player.PositionListener;
import watch.kino.player.PositionTracker;

/**
 * Registers with the controller's position tracker; after a user seek the back-buffer count
 * restarts from the seek target.
 */
public final class PlayerStateListener implements Player.Listener, PositionListener {
    public final PlaybackController controller;

    public PlayerStateListener(PlaybackController controller) {
        this.controller = controller;
        controller.positionTracker = new PositionTracker(this);
    }

    @Override
    public void onPositionReset() {
        // The last position becomes the seek target and the seek time is cleared, e.g. a seek to
        // 90000 ms makes lastPositionMs 90000.
        controller.lastPositionMs = controller.lastSeekPosition;
        controller.globals.playerState.lastSeekTime = 0L;
    }
}
