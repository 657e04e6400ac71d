/*
 * Static helper for a call that exists only from API 26. Callers must check the platform version
 * first, because on older systems the method is missing and the call fails.
 */
package app.compat;

import android.view.View;

import androidx.annotation.RequiresApi;

/** API 26 focus setup: the app draws its own focus, so the system highlight is turned off. */
@RequiresApi(26)
public final class FocusCompat {

    private FocusCompat() {
    }

    public static void prepareFocus(View view) {
        view.setDefaultFocusHighlightEnabled(false);
    }
}
