/*
 * Cancel listener that sends a dialog cancel to the callback's onCancelled through the shared
 * DialogActionGuard.
 */
package app.util;

import android.content.DialogInterface;

import app.dialog.DialogActionGuard;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final DialogActionGuard dialogs;
    public final DialogCallback callback;

    public DialogCancelListener(DialogActionGuard dialogs, DialogCallback callback) {
        this.dialogs = dialogs;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Code 2 takes CallbackRunnable's default branch and calls onCancelled; no dialog is
        // passed to dismissAndRun here.
        var action = new CallbackRunnable(callback, 2);
        dialogs.dismissAndRun(null, action);
    }
}
