package app.listeners;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * Focus listener picked by kind.
 * kind 2: a list (second) marks its selected row while it holds focus, remembered in first[0],
 * and then calls the list's earlier listener (third).
 * kind 3: a button (second) of a button row (third) shows its content description in the hint
 * text (first) while focused; the hint hides once no button of the row has focus.
 */
public final class FocusHintListener implements View.OnFocusChangeListener {

    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public FocusHintListener(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 2: {
                View[] lastFocused = (View[]) first;
                AbsListView listView = (AbsListView) second;
                if (hasFocus) {
                    View selected = listView.getSelectedView();
                    if (selected != null) {
                        AppUtils.setFocusScale(selected, true, false);
                        lastFocused[0] = selected;
                    }
                } else if (lastFocused[0] != null) {
                    AppUtils.setFocusScale(lastFocused[0], false, false);
                    lastFocused[0] = null;
                }
                View.OnFocusChangeListener previous = (View.OnFocusChangeListener) third;
                if (previous != null) previous.onFocusChange(v, hasFocus);
                return;
            }
            default: {
                TextView hint = (TextView) first;
                if (hint == null) return;
                if (hasFocus) {
                    hint.setText(((View) second).getContentDescription());
                    hint.setVisibility(View.VISIBLE);
                    return;
                }
                for (View item : (View[]) third) {
                    if (item != null && item.hasFocus()) return;
                }
                hint.setVisibility(View.INVISIBLE);
            }
        }
    }
}
