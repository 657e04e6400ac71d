/*
 * Routes ValueAnimator frames to one of four targets, chosen by the mode given at construction.
 * Each frame copies the animated float into the target's animation field and invalidates the
 * target so its drawing code reads the new value. Mode 0 drives the elapsed clock of
 * LoadingSpinnerDrawable, modes 1 and 2 drive PixelExplosionImageView and PosterBackdropView, and
 * any other mode drives PosterTitleTextView.
 */
package app.util;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import watch.kino.utility.PixelExplosionImageView;
import watch.kino.utility.PosterBackdropView;
import watch.kino.utility.PosterTitleTextView;

public final class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects the target type; target must be an instance of the matching class, or the cast in
     * onAnimationUpdate throws ClassCastException.
     */
    public final int mode;
    public final Object target;

    public AnimUpdateListener(Object target, int mode)
    { this.mode = mode; this.target = target; }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        switch(mode) {
        case 0: {
            final LoadingSpinnerDrawable obj = (LoadingSpinnerDrawable)target;
            obj.elapsed = ((Float) animation.getAnimatedValue()).longValue();
            // Once elapsed reaches 5000 the spinner redraws on every frame; below that it redraws
            // only on the frame that drops back under 5000, for example when the 6000-long cycle
            // wraps to 0.
            final boolean newState = obj.elapsed >= 5000;
            final boolean preChange =
                newState || newState != obj.pastDelay;
            obj.pastDelay = newState;
            if(preChange) {
                obj.invalidateSelf();
                final View host = obj.view;
                if(host != null) {
                    host.invalidate();
                    if(host.getParent() instanceof View)
                    ((View) host.getParent()).invalidate();
                }
            }
            break;
        }
        case 1:
            final PixelExplosionImageView obj = (PixelExplosionImageView)target;
            obj.progress = (Float) animation.getAnimatedValue();
            obj.invalidate();
            break;
        case 2:
            final PosterBackdropView obj2 = (PosterBackdropView)target;
            obj2.shimmerPhase = (Float) animation.getAnimatedValue();
            obj2.invalidate();
            break;
        default:
            final PosterTitleTextView obj3 = (PosterTitleTextView)target;
            obj3.scrollOffset = (Float) animation.getAnimatedValue();
            obj3.invalidate();
            break;
        }
    }
}
