/*
 * Reads two player switches from the default shared preferences on every call, so a change in
 * settings shows at once.
 */
package app.prefs;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The player's control settings in the default preferences: the skip-intro button, automatic
 * intro skipping and the choices for the controller timeout.
 */
public final class ControlsPreferences {
    /** Controller timeouts offered, in seconds; 0 never hides the controls. */
    public static final int[] timeoutOptions = {2, 3, 5, 7, 10, 15, 20, 30, 0};

    public final Context context;

    public ControlsPreferences(Context context) {
        this.context = context;
    }

    public boolean isSkipIntroButtonEnabled() {
        // Defaults to on when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("skip_intro_button", true);
    }

    public boolean isSkipIntroEnabled() {
        // Defaults to off when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("skip_intro", false);
    }
}
