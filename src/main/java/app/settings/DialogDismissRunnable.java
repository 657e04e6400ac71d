/*
 * Acts on one ProgressDialog according to its mode. Mode 0 dismisses it directly, mode 1 dismisses
 * it through DialogUtils, and any other mode turns it into a determinate bar with a maximum of
 * 100. PreferenceActionHandler passes mode 0 as the finish step of an update check.
 */
package app.settings;

import android.app.ProgressDialog;

import app.util.DialogUtils;

public final class DialogDismissRunnable implements Runnable {
    public final int mode;
    public final ProgressDialog dialog;

    public DialogDismissRunnable(ProgressDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                DialogUtils.dismissDialog(this.dialog);
                return;
            default:
                ProgressDialog pd = this.dialog;
                pd.setIndeterminate(false);
                pd.setMax(100);
                return;
        }
    }
}
