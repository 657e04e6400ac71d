/*
 * Picks a theme style from the accent_color preference and recreates recorded activities whose
 * theme no longer matches it.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.WeakHashMap;

import watch.kino.R;

public abstract class ThemeHelper
{
    /**
     * Weak keys let the map drop activities once they are collected, with no explicit removal;
     * each value is the theme id recorded for that activity.
     */
    public static final WeakHashMap<Activity, Integer> activityThemes = new WeakHashMap<>();

    public static boolean   applyThemeIfChanged(Activity activity) {
        final int expectedThemeId = themeFor(activity);
        final Integer currentThemeId = activityThemes.get(activity);
        // Activities missing from the map are never recreated, and neither are those already on
        // the expected theme.
        if(currentThemeId == null || currentThemeId == expectedThemeId) return false;
        if(activity.isFinishing() || activity.isDestroyed()) return false;

        activityThemes.put(activity, expectedThemeId);
        activity.recreate();
        return true;
    }

    public static int  themeFor(Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing or unrecognised value falls back to the yellow theme.
        final String theme = prefs.getString("accent_color", "yellow");
        switch(theme) {
        case "gray":    return R.style.Theme_Kinoman_Gray;
        case "blue":    return R.style.Theme_Kinoman_Blue;
        default:
                        return R.style.Theme_Kinoman_Yellow;
        }
    }

}
