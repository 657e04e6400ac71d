/*
 * Wraps an OnItemSelectedListener so the selected view is visually highlighted. The previous
 * highlight is cleared before the new one is set, and the event is always forwarded to the
 * optional delegate. The current view lives in a one-element array that the caller can also read
 * or reset.
 */
package app.util;

import android.view.View;
import android.widget.AdapterView;

public final class SelectionHighlighter implements AdapterView.OnItemSelectedListener {
    /**
     * Only index 0 is used; the array must have at least one element.
     */
    public final View[] highlighted;
    public final AdapterView.OnItemSelectedListener delegate;

    public SelectionHighlighter(View[] highlighted, AdapterView.OnItemSelectedListener delegate) {
        this.highlighted = highlighted;
        this.delegate = delegate;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Reselecting the same view leaves its highlight on.
        if (this.highlighted[0] != null && this.highlighted[0] != view) {
            AppUtils.setHighlighted(this.highlighted[0], false, true);
        }
        // A null view clears the old highlight but leaves that old view in highlighted[0].
        if (view != null) {
            AppUtils.setHighlighted(view, true, true);
            this.highlighted[0] = view;
        }
        if (this.delegate != null) {
            this.delegate.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        if (this.highlighted[0] != null) {
            AppUtils.setHighlighted(this.highlighted[0], false, true);
            this.highlighted[0] = null;
        }
        if (this.delegate != null) {
            this.delegate.onNothingSelected(parent);
        }
    }
}
