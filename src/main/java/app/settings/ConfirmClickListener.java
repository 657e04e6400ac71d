/*
 * Dialog button handler whose mode picks the action: 0 empties the shared API timing log, and
 * every other mode only dismisses the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import app.network.ApiTimingInterceptor;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public ConfirmClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Locks on the same class monitor that PreferenceActionHandler.accept holds while
                // reading the log, so a clear cannot interleave with a read.
                synchronized (ApiTimingInterceptor.class) {
                    ApiTimingInterceptor.recentLogs.clear();
                }
                return;
            case 1:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
