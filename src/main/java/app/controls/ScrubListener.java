/*
 * Ties the time bar's scrub callbacks to the controls. Dragging pauses playback, writes the drag
 * position into ControlsController.scrubPosition for the duration label and moves the thumbnail
 * preview. On stop it hides the preview and schedules a PositionRunnable 800 ms later. If playback
 * had been requested when the drag began, it also posts an EventTask with the player.
 */
package app.controls;

import android.view.View;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.TimeBar;

import app.player.AppGlobals;
import app.runnables.PositionRunnable;
import app.video.EventTask;
import watch.kino.player.ThumbnailScrubber;

public final class ScrubListener implements TimeBar.OnScrubListener {
    public final ControlsController controls;

    public ScrubListener(ControlsController controls) {
        this.controls = controls;
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
        ControlsController controller = this.controls;
        controller.scrubPosition = position;
        controller.updateRemainingTime();
        ThumbnailScrubber overlay = controller.views.overlay;
        overlay.updatePreview(position, false);
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
        ControlsController controller = this.controls;
        controller.scrubPosition = position;
        AppGlobals playerState = controller.playerState;
        Player player = playerState.playerState.player;
        if (player == null) {
             return;
        }
        // playWhenReady is saved before pausing so onScrubStop can tell whether playback was
        // requested; with no player, both this step and the pause are skipped.
        controller.showRemaining = player.getPlayWhenReady();
        playerState.playerState.player.setPlayWhenReady(false);
        if (playerState.playerState.player.getDuration() > 0) {
             // fails fast when the playback controller is missing
             controller.playerActivity.playbackController.getClass();
        }
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long scrubPosition, boolean canceled) {
        long position;
        // A cancelled scrub stores C.TIME_UNSET, so the label returns to the player position and
        // the delayed runnable receives that value.
        if (canceled) {
            position = C.TIME_UNSET;
        } else {
            position = scrubPosition;
        }
        ControlsController controller = this.controls;
        controller.scrubPosition = position;
        controller.updateRemainingTime();
        controller.views.playerView.postDelayed(new PositionRunnable(this, controller.scrubPosition, 1), 800L);
        ThumbnailScrubber overlay = controller.views.overlay;
        overlay.isPlaying = false;
        overlay.overlay.setVisibility(View.GONE);
        if (overlay.player != null) {
            // The preview's update runnable is rescheduled after 500 ms only when no seek is
            // pending on it.
            long pending = overlay.pendingSeekUs;
            if (pending == C.TIME_UNSET) {
                overlay.handler.postDelayed(overlay.updateRunnable, 500L);
            }
        }
        if (controller.showRemaining) {
            ExoPlayer player = controller.playerState.playerState.player;
            controller.views.playerView.post(new EventTask(this, player, 23));
        }
        // Cleared so a later stop cannot post the EventTask from a stale value.
        controller.showRemaining = false;
    }
}
