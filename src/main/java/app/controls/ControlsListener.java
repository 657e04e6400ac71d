/*
 * Joins click, controller-visibility and back-press callbacks in one listener type.
 */
package app.controls;

import android.view.View;

import androidx.media3.ui.PlayerControlView;

public interface ControlsListener extends View.OnClickListener, PlayerControlView.VisibilityListener {
    void onBackPressed();
}
