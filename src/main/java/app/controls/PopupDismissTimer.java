/*
 * Countdown that closes a popup menu 5 seconds after start() is called; the one-second ticks do
 * nothing.
 */
package app.controls;

import android.os.CountDownTimer;
import android.widget.PopupMenu;

public final class PopupDismissTimer extends CountDownTimer {

    public final PopupMenu menu;

    public PopupDismissTimer(PopupMenu popupMenu) {
        super(5000L, 1000L);
        this.menu = popupMenu;
    }

    @Override
    public final void onFinish() {
        menu.dismiss();
    }

    @Override
    public final void onTick(long j) {
    }
}
