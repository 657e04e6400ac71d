/*
 * Static helpers that build WindowInsetsAnimation and its Bounds directly; these platform classes
 * exist only from API 30, so callers must check the version first.
 */
package app.download;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsCompat2 {
    public static void noop() {

    }

    public static WindowInsetsAnimation newAnimation(int typeMask,
                                                     Interpolator interpolator,
                                                     long durationMillis){
        return new WindowInsetsAnimation(typeMask,interpolator, durationMillis);
    }

    public static WindowInsetsAnimation.Bounds newBounds(Insets
                                                                 lowerBound, Insets upperBound){
        return new WindowInsetsAnimation.Bounds(lowerBound,upperBound);

    }
}
