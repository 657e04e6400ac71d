/*
 * When the dialog appears, focuses the view in the first slot of a shared array; an empty slot
 * leaves focus unchanged.
 */
package app.download;

import android.content.DialogInterface;
import android.view.View;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {

    public final View[] views;

    public FocusOnShowListener(View[] views) {
        this.views = views;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View view = views[0];
        if (view == null) {
            return;
        }
        view.requestFocus();
    }
}
