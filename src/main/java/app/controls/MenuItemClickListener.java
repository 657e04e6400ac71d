/*
 * Handles a choice in the playback speed popup menu: it flips the item's check state, stores the
 * item id as the selected speed item in the shared playback settings and applies that speed
 * through the controller.
 */
package app.controls;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final TrackSettingsController menu;

    public MenuItemClickListener(TrackSettingsController menu) {
        this.menu = menu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        menu.getClass();
        it.setChecked(!it.isChecked());
        menu.playback.playbackSettings.speedMenuItemId = it.getItemId();
        menu.setPlaybackSpeed(menu.playback.playbackSettings.speedMenuItemId);
        return false;
    }
}
