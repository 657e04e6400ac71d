/*
 * Preference click listener that counts each click in a one-element array passed in and rewrites
 * the preference's summary from SettingsFragment.buildMirrorSummary.
 */
package androidx.media3.exoplayer.trackselection;

import androidx.preference.Preference;

import app.settings.SettingsFragment;

/** Click listener on the mirror/proxy entry: each click refreshes its two-line summary. */
public final class d_2 implements Preference.OnPreferenceClickListener {

    public final SettingsFragment owner;
    public final int[] clicks;
    public final Preference preference;
    public final boolean detailed;

    public d_2(SettingsFragment owner, int[] clicks, Preference preference, boolean detailed) {
        this.owner = owner;
        this.clicks = clicks;
        this.preference = preference;
        this.detailed = detailed;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        // The count is only incremented, never reset or read here. It lives in the array so that
        // code holding the same array can see it.
        clicks[0]++;
        // The summary is rebuilt on every click, so it shows the state at the moment of that
        // click.
        preference.setSummary(SettingsFragment.buildMirrorSummary(detailed));
        return true;
    }
}
