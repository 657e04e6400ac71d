/*
 * Listener for the track dialog's closing that redraws the player UI through
 * TrackSettingsController. It ignores the dismissed flag, so every close triggers a refresh.
 */
package app.events;

import app.controls.TrackSettingsController;
import watch.kino.player.ActivityCallback;

/**
 * Refreshes the track buttons and the controller when the track dialog closes (kind 25).
 */
public final class DismissCallback implements ActivityCallback {
    public final TrackSettingsController controller;
    public final int kind;

    public DismissCallback(TrackSettingsController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onDialogDismissed(boolean dismissed) {
        controller.refreshPlayerUi();
    }
}
