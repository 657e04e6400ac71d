/*
 * Delayed runnable that shows a loading indicator only if it is still the entry registered for
 * that indicator. The check and the bookkeeping happen under the LoadingIndicators class lock.
 */
package ui;

import com.wang.avi.AVLoadingIndicatorView;

import app.util.LoadingIndicators;

/**
 * Runs 3 s after LoadingIndicators.scheduleHide: a load still going on by then gets its indicator
 * shown, and the indicator is marked shown.
 */
public final class ViewTask implements Runnable {
    public final AVLoadingIndicatorView indicator;
    public final int kind;

    public ViewTask(AVLoadingIndicatorView indicator, int kind) {
        this.indicator = indicator;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (LoadingIndicators.class) {
            // hideIndicator removes the entry first, so a finished load shows nothing.
            if (LoadingIndicators.delayedHides.remove(indicator) != this) {
                return;
            }
            // Storing this task under the indicator marks the indicator as shown, before the lock
            // is released.
            LoadingIndicators.shownIndicators.put(indicator, this);
        }
        // The view call runs outside the synchronized block, after the bookkeeping is finished.
        indicator.smoothToShow();
    }
}
