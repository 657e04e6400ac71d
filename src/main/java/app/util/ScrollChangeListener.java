/*
 * Forwards every scroll change of the watched view to StateHolder.updateScrollIndicators, ignoring
 * the scroll positions.
 */
package app.util;

import android.view.View;

import app.kino.info.StateHolder;

public final class ScrollChangeListener implements View.OnScrollChangeListener {

    public final StateHolder owner;

    public ScrollChangeListener(StateHolder holder) {owner = holder;}

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        owner.updateScrollIndicators();
    }
}
