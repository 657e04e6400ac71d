/*
 * Pads the legacy player's layout so content stays clear of the system bars and, on API 28 and
 * later, the display cutout. The root's own padding is cleared. Its first child gets left and
 * right insets only, and its second child also gets the bottom inset. The insets are returned
 * unchanged, so they are not consumed here.
 */
package app.listeners;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import watch.kino.activity.LegacyPlayerActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final LegacyPlayerActivity activity;

    public InsetsListener(LegacyPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        float[] fArr = LegacyPlayerActivity.speedSteps;
        LegacyPlayerActivity activity = this.activity;
        activity.getClass();
        int systemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
        int systemWindowInsetRight = windowInsets.getSystemWindowInsetRight();
        int systemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
        // Takes the larger of the system-bar and cutout safe inset on each side; for example, a
        // left bar inset of 0 and a cutout inset of 80 gives 80.
        if (Build.VERSION.SDK_INT >= 28 && windowInsets.getDisplayCutout() != null) {
            systemWindowInsetLeft = Math.max(systemWindowInsetLeft, windowInsets.getDisplayCutout().getSafeInsetLeft());
            systemWindowInsetRight = Math.max(systemWindowInsetRight, windowInsets.getDisplayCutout().getSafeInsetRight());
            systemWindowInsetBottom = Math.max(systemWindowInsetBottom, windowInsets.getDisplayCutout().getSafeInsetBottom());
        }
        // Padding goes on the children, not the root, so the insets are not applied twice; the
        // casts require rootLayout to be a ViewGroup with at least two children.
        activity.rootLayout.setPadding(0, 0, 0, 0);
        ((ViewGroup) activity.rootLayout).getChildAt(0).setPadding(systemWindowInsetLeft, 0, systemWindowInsetRight, 0);
        ((ViewGroup) activity.rootLayout).getChildAt(1).setPadding(systemWindowInsetLeft, 0, systemWindowInsetRight, systemWindowInsetBottom);
        return windowInsets;
    }
}
