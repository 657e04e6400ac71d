/*
 * Counts clicks on a preference. On every third click it resets the count, switches
 * MirrorInterceptor to its next mirror and refreshes the status summary on the stored preference.
 * The counter lives in a one-element array passed in, so several listeners can share it.
 */
package app.settings;

import androidx.preference.Preference;

import app.network.MirrorInterceptor;

public final class ClickCountListener implements Preference.OnPreferenceClickListener {
    public final int[] clicks;
    public final Preference preference;
    public final boolean enabled;

    public ClickCountListener(int[] clicks, Preference entry, boolean enabled) {
        this.clicks = clicks;
        this.preference = entry;
        this.enabled = enabled;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int[] clicks = this.clicks;
        int newCount = clicks[0] + 1;
        clicks[0] = newCount;
        // Example: the count goes 1, 2, then 3, which triggers the switch and starts again from 0.
        if (newCount == 3) {
            clicks[0] = 0;
            MirrorInterceptor.Companion.switchToNextMirror();
            String text = SettingsFragment.buildStatusText(this.enabled);
            this.preference.setSummary(text);
        }
        return true;
    }
}
