/*
 * Dispatches touch events by kind. Kind 0 feeds each event to the activity's scale and gesture
 * detectors. When the gesture ends, it seeks to any position left in pendingSeekPosition and then
 * clears every gesture field, so the seek is issued once, on release. Any other kind uses target
 * as a one-element boolean flag to turn the first touch on an unfocused view into focus plus a
 * click, then swallows the rest of that gesture.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import watch.kino.activity.LegacyPlayerActivity;

/**
 * Handles player touch gestures and commits a pending seek when the gesture ends
 */
public final class PlayerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public PlayerTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                LegacyPlayerActivity activity = (LegacyPlayerActivity) target;
                // The scale detector sees every event first and its result is ignored; only the
                // gesture detector's result is returned.
                activity.scaleDetector.onTouchEvent(event);
                boolean handled = activity.gestureDetector.onTouchEvent(event);

                // If the finger is lifted or the gesture is cancelled, commit the seek
                if (event.getAction() == 1 || event.getAction() == 3) {
                    // -1 marks that no seek is pending, so a pending position of 0 still triggers
                    // a seek.
                    if (activity.pendingSeekPosition >= 0 && activity.player != null) {
                        activity.player.seekTo(activity.pendingSeekPosition);
                    }
                    // Reset all gesture state variables
                    activity.pendingSeekPosition = -1;
                    activity.touchStartX = -1.0f;
                    activity.touchStartY = -1.0f;
                    activity.gestureMode = 0;
                }
                return handled;
            default:
                // The flag is set on the down event that takes focus, so later events of the same
                // gesture return true in the next branch until an up or cancel clears it.
                if (event.getAction() == 0 && !v.hasFocus()) {
                    v.requestFocus();
                    ((boolean[]) target)[0] = true;
                    v.performClick();
                    return true;
                } else if (((boolean[]) target)[0]) {
                    if (event.getAction() == 1 || event.getAction() == 3) {
                        ((boolean[]) target)[0] = false;
                    }
                    return true;
                } else {
                    return false;
                }
        }
    }
}
