/*
 * Queued work for the info screen: one action makes the views holder's focus target focusable,
 * including in touch mode, and requests focus. The other action shows or hides the description's
 * expand toggle based on the laid-out text.
 */
package app.info.action;

import android.text.Layout;
import android.view.View;

public final class InfoFocusRunnable implements Runnable {
    public final InfoScreenController presenter;
    public final int action;

    public InfoFocusRunnable(InfoScreenController presenter, int action) {
        this.action = action;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                DetailViewHolder dv = presenter.views;
                dv.focusTarget.setFocusable(true);
                dv.focusTarget.setFocusableInTouchMode(true);
                dv.focusTarget.requestFocus();
                break;
            }
            default: {
                // Show the expand toggle when the description is ellipsized or already expanded
                InfoScreenController callback = this.presenter;
                DetailViewHolder v = callback.views;
                Layout layout = v.descriptionView.getLayout();
                boolean hasOverflow = false;
                // A null layout or zero lines counts as no overflow. Only the last line's ellipsis
                // count is checked, which is positive when the text is cut off there.
                if (layout != null && layout.getLineCount() > 0) {
                    int lastLine = layout.getLineCount() - 1;
                    int ellipsis = layout.getEllipsisCount(lastLine);
                    if (ellipsis > 0) {
                        hasOverflow = true;
                    }
                }
                // While the description is expanded it is not ellipsized, so the expanded flag
                // keeps the toggle visible for collapsing it again.
                int visibility = (hasOverflow || callback.expanded) ? View.VISIBLE : View.GONE;
                v.expandToggle.setVisibility(visibility);
                break;
            }
        }
    }
}
