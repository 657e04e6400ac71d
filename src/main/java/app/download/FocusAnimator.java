/*
 * Reacts to focus changes by highlighting or scaling a view, with the effect chosen by a mode
 * fixed at construction. Modes 0 and 1 draw an overlay with different first arguments, and mode 2
 * delegates to a shared scale helper. Mode 3 runs a short lift animation, and any other mode
 * scales to 1.08 and raises elevation.
 */
package app.download;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.kino.ui.ViewRunnable;
import app.util.AppUtils;
import app.util.PlaybackUtils;

public final class FocusAnimator implements View.OnFocusChangeListener {
    public final int mode;

    public FocusAnimator(int mode) {
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                PlaybackUtils.setHighlightOverlay(view, 8f, 2f, hasFocus);
                return;
            case 1:
                PlaybackUtils.setHighlightOverlay(view, 20f, 2f, hasFocus);
                return;
            case 2:
                AppUtils.setFocusScale(view, hasFocus, false);
                return;
            case 3:
                // Scale around the view's center
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight() / 2f);
                // Cancelling first keeps a running grow or shrink from fighting the new animation
                // when focus moves quickly.
                view.animate().cancel();
                if (hasFocus) {
                    view.setElevation(8f);
                    view.animate().scaleX(1.03f).scaleY(1.03f).translationZ(8f).setDuration(180L)
                            .setInterpolator(new AccelerateDecelerateInterpolator()).start();
                } else {
                    // Losing focus animates back to scale 1 and zero translationZ over the same
                    // 180 ms; the elevation of 8 set on focus is not reset in this branch.
                    view.animate().scaleX(1f).scaleY(1f).translationZ(0f).setDuration(180L)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .withEndAction(new ViewRunnable(view, 6))
                            .start();
                }
                return;
            default: {
                float target = hasFocus ? 1.08f : 1f;
                view.animate().scaleX(target).scaleY(target).setDuration(150).start();
                view.setElevation(hasFocus ? 8f : 0f);
                return;
            }
        }
    }
}
