/*
 * Focus listener that scrolls a newly focused tab fully into the visible part of the holder's
 * HorizontalScrollView, then posts a TaskRunnable of kind 4 on that scroller.
 */
package ui;

import android.view.View;
import android.widget.HorizontalScrollView;

import app.kino.info.StateHolder;
import runnables.TaskRunnable;

/**
 * A season tab that gains focus is scrolled into view, then the scroll indicators are updated.
 */
public final class FocusAction implements View.OnFocusChangeListener {
    public final StateHolder holder;
    public final int kind;

    public FocusAction(StateHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        HorizontalScrollView scroller = (HorizontalScrollView) holder.secondary;
        // These offsets are relative to the visible window: a negative left means the view sticks
        // out on the left, a positive right means it sticks out on the right. For example, scrollX
        // 300, width 800 and a view at 1000..1200 give right = 1200-300-800 = 100, so the scroller
        // moves by 100.
        int left = view.getLeft() - scroller.getScrollX();
        int right = view.getRight() - scroller.getScrollX() - scroller.getWidth();
        if (left < 0) {
            scroller.smoothScrollBy(left, 0);
        } else if (right > 0) {
            scroller.smoothScrollBy(right, 0);
        }
        // The task is posted rather than run now, so it runs on a later pass of the main loop.
        // holder.secondary must be a HorizontalScrollView, or the cast above throws.
        scroller.post(new TaskRunnable(holder, 4));
    }
}
