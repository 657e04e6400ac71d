/*
 * Sets longPressActive on the activity before calling onPlayerLongPress, then returns true so the
 * long press counts as consumed and no click follows.
 */
package app.listeners;

import android.view.View;

import watch.kino.activity.LegacyPlayerActivity;

public final class PlayerLongClickListener implements View.OnLongClickListener {
    public final LegacyPlayerActivity activity;

    public PlayerLongClickListener(LegacyPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View v) {
        LegacyPlayerActivity activity = this.activity;
        activity.longPressActive = true;
        activity.onPlayerLongPress();
        return true;
    }
}
