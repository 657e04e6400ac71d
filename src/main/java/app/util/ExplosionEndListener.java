/*
 * Animator listener that, when the animation ends, clears the view's exploding flag and
 * invalidates it so the next draw runs without particles, then runs the given callback.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import watch.kino.utility.PixelExplosionImageView;

/**
 * End of the launch logo's pixel explosion: the view stops drawing particles, then onDone runs.
 */
public final class ExplosionEndListener extends AnimatorListenerAdapter {
    public final PixelExplosionImageView view;
    public final Runnable onDone;

    public ExplosionEndListener(PixelExplosionImageView view, Runnable onDone) {
        this.view = view;
        this.onDone = onDone;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.exploding = false;
        view.invalidate();
        // onDone runs after the flag reset, so it sees the view already out of its exploding
        // state.
        onDone.run();
    }
}
