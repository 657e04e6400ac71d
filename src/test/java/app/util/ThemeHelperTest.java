/*
 * Registers an activity in ThemeHelper's static activityThemes map with the yellow theme, then
 * sets the accent_color preference to blue. applyThemeIfChanged compares the recorded theme with
 * the preferred one, reports the mismatch and records the new theme.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import watch.kino.R;

/** Settings, theme: a changed accent colour recreates a tracked screen once. */
@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest {

    @Test
    public void changedAccentRecreatesTrackedActivityOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeHelper.activityThemes.put(activity, R.style.Theme_Kinoman_Yellow);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("accent_color", "blue").commit();

        // Yellow is recorded and blue is preferred, so they differ: the call returns true and the
        // map now holds the blue theme.
        assertTrue(ThemeHelper.applyThemeIfChanged(activity));
        assertEquals(Integer.valueOf(R.style.Theme_Kinoman_Blue), ThemeHelper.activityThemes.get(activity));
        // The new theme is recorded, so a second call does nothing.
        assertFalse(ThemeHelper.applyThemeIfChanged(activity));
    }
}
