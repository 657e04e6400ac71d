/*
 * Refreshes the remaining time through ControlsController.updateRemainingTime on every progress
 * update and ignores both values the view passes.
 */
package app.controls;

import androidx.media3.ui.PlayerControlView;

public final class ProgressListener
        implements PlayerControlView.ProgressUpdateListener {
    public final ControlsController owner;

    public ProgressListener(ControlsController owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressUpdate(long l, long l2) {
        owner.updateRemainingTime();
    }
}
