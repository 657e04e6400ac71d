/*
 * Key listener whose behaviour depends on a mode fixed at construction: modes 0 and 1 swallow the
 * right D-pad key, and any other mode turns center or Enter presses into clicks on the view.
 */
package app.kino.ui;

import android.view.KeyEvent;
import android.view.View;

public final class DpadKeyListener implements View.OnKeyListener {
    public final int mode;

    public DpadKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning true consumes the key, so in modes 0 and 1 a right press is not passed on; all
        // other keys are.
        switch (mode) {
            case 0:
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                }
                return false;
            case 1:
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                }
                return false;
            default:
                // Only the down event clicks, so one press gives one click; the matching up event
                // is left unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                            view.performClick();
                            return true;
                    }
                }
                return false;
        }
    }
}
