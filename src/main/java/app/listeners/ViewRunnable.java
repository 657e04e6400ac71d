/*
 * Runs one of two view adjustments chosen by kind. Kind 0 animates a LaunchActivity image to the
 * given scale over 150 ms, then runs a follow-up EventTask. Any other kind sets the stats view's
 * bottom margin to a view's height plus 8 times the scale, so the stats sit above that view. This
 * happens only while the player controller is fully shown, and then any open track dialog window
 * gets a refresh task.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.controls.ControlsController;

import app.controls.PlayerControls;

import app.controls.TrackSettingsController;

import app.video.EventTask;

import watch.kino.activity.LaunchActivity;

public final class ViewRunnable implements Runnable {
    public final int kind;

    public ViewRunnable(Object obj, View view, float f, int i) {
        this.kind = i;
        this.target = obj;
        this.view = view;
        // scale is the target scale for kind 0 and the multiplier of the 8-unit gap for other
        // kinds.
        this.scale = f;
    }

    @Override
    public final void run() {
        float f = this.scale;
        View view = this.view;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int i = LaunchActivity.DEFAULT_MODE;
                ((LaunchActivity) obj).getClass();
                ((ImageView) view).animate().scaleX(f).scaleY(f).setDuration(150L).setInterpolator(new DecelerateInterpolator(2.0f)).withEndAction(new EventTask((LaunchActivity) obj, (ImageView) view, 5)).start();
                break;
            default:
                ControlsController controlsController = (ControlsController) obj;
                controlsController.getClass();
                // A height of 0 means the view is not laid out yet, so the margin is left as it
                // is.
                if (view.getHeight() > 0) {
                    PlayerControls playerControls = controlsController.views;
                    if (playerControls.playerView.isControllerFullyVisible()) {
                        // For example, a 120 px view with scale 2.0 gives a bottom margin of 120 +
                        // 16 = 136 px.
                        int height = view.getHeight() + ((int) (8.0f * f));
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) playerControls.statsHelper.getLayoutParams();
                        marginLayoutParams.setMargins(0, 0, 0, height);
                        playerControls.statsHelper.setLayoutParams(marginLayoutParams);
                        TrackSettingsController trackSettingsController = controlsController.playerActivity.trackMenu;
                        Window window = trackSettingsController.dialogWindow;
                        if (window != null) {
                            // Posting to the decor view defers the EventTask until the dialog
                            // window's queued work has run; with no dialog open, nothing is
                            // posted.
                            window.getDecorView().post(new EventTask(trackSettingsController, window, 25));
                            break;
                        }
                    }
                }
                break;
        }
    }

    public final float scale;
    public final Object target;
    public final View view;
}
