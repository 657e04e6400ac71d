/*
 * A key listener set on every tab of the season strip; it reads the strip from the shared
 * StateHolder at each key press.
 */
package listeners;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.kino.info.StateHolder;

/**
 * D-pad keys on a season tab: left on the first tab and right on the last one are kept inside the
 * strip instead of moving focus out of it.
 */
public final class KeyAction implements View.OnKeyListener {
    public final StateHolder holder;
    public final int kind;

    public KeyAction(StateHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down is judged; key-up returns false and so goes on to the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // holder.primary must be the ViewGroup holding the tabs; the view's index in it decides
        // whether the view is at an edge.
        ViewGroup strip = (ViewGroup) holder.primary;
        int index = strip.indexOfChild(view);
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Returning true consumes the key, so focus stays on the first tab; on any other tab
            // focus moves as usual.
            return index == 0;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // With a single tab, index 0 is also the last, so both left and right are held.
            return index == strip.getChildCount() - 1;
        }
        return false;
    }
}
