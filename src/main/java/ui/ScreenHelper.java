/*
 * Walks a preference tree depth-first and turns off reserved icon space and single-line titles on
 * every node, groups included. prepare and refresh both just run that walk, so a repeat call
 * reapplies the same settings. styleList separately sets the focus mode of the list that shows the
 * rows.
 */
package ui;

import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Styles the settings screen: rows get no icon space and multi-line titles; the list lets its rows
 * take focus.
 */
public final class ScreenHelper {

    public static final ScreenHelper instance = new ScreenHelper(0);
    public final int kind;

    public ScreenHelper(int kind) {
        this.kind = kind;
    }

    public static void prepare(PreferenceGroup screen) {
        styleScreen(screen);
    }

    public static void refresh(PreferenceGroup screen) {
        styleScreen(screen);
    }

    public static void styleScreen(PreferenceGroup group) {
        if (group == null) return;
        update(group);
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Nested groups recurse, so categories and sub-screens at any depth are styled; the
            // recursive call applies update to the group itself.
            if (preference instanceof PreferenceGroup) {
                styleScreen((PreferenceGroup) preference);
            } else {
                update(preference);
            }
        }
    }

    public static void update(Preference preference) {
        if (preference == null) return;
        preference.setIconSpaceReserved(false);
        preference.setSingleLineTitle(false);
    }

    public static void styleList(RecyclerView list) {
        // FOCUS_AFTER_DESCENDANTS gives focus to a row first; the list itself takes focus only
        // when no row wants it.
        list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
}
