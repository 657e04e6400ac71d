/*
 * Runs a deferred task for the settings fragment. Mode 0 styles its list view and moves focus to
 * the first row that accepts it. Any other mode reapplies the theme to the host activity if the
 * theme has changed.
 */
package app.settings;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import ui.ScreenHelper;
import app.util.ThemeHelper;

public final class ViewFocusRunnable implements Runnable {
    public final int mode;
    public final SettingsFragment owner;

    public ViewFocusRunnable(SettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SettingsFragment owner = this.owner;
                ScreenHelper.styleList(owner.getListView());
                ViewGroup container = owner.getListView();
                // stops at the first child that takes focus
                for (int i = 0; i < container.getChildCount() && !container.getChildAt(i).requestFocus(); i++) {
                }
                return;
            default:
                FragmentActivity activity = this.owner.getActivity();
                // getActivity returns null once the fragment is detached, so the theme step is
                // skipped then.
                if (activity != null) {
                    ThemeHelper.applyThemeIfChanged(activity);
                }
                return;
        }
    }
}
