/*
 * Preference click listener that counts clicks in a one-element array passed in, so every holder
 * of that array sees the same count. On every third click it puts the mirror preference back into
 * the category and rebuilds its summary from SettingsFragment.buildStatusText.
 */
package androidx.media3.exoplayer.analytics;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.settings.SettingsFragment;

/**
 * Click listener on the device id: every third click puts the current-mirror entry back into the
 * category with a fresh summary.
 */
public final class k_2 implements Preference.OnPreferenceClickListener {

    public final int[] clicks;
    public final Preference mirrorPreference;
    public final boolean detailed;
    public final PreferenceCategory category;
    public final Preference proxyPreference;

    public k_2(int[] clicks, Preference mirrorPreference, boolean detailed, PreferenceCategory category, Preference proxyPreference) {
        this.clicks = clicks;
        this.mirrorPreference = mirrorPreference;
        this.detailed = detailed;
        this.category = category;
        this.proxyPreference = proxyPreference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The count is incremented before the test. Clicks 1 and 2 pass, the third reaches 3 and
        // resets the count to 0, and clicks 6 and 9 fire again.
        if (++clicks[0] == 3) {
            clicks[0] = 0;
            // The lookup by key keeps the preference from being added a second time when it is
            // already in the category.
            if (category.findPreference(mirrorPreference.getKey()) == null) {
                category.addPreference(mirrorPreference);
            }
            // The summary is rebuilt on every third click, even when the entry was already
            // present.
            mirrorPreference.setSummary(SettingsFragment.buildStatusText(detailed));
        }
        return true;
    }
}
