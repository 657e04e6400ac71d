/*
 * Click listener for a dialog button. Each click wraps the stored callback and action code in a
 * new CallbackRunnable and passes it, with the stored dialog, to dismissAndRun on the
 * DialogActionGuard that the dialog's other listeners share.
 */
package app.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogActionGuard;

public final class DialogButtonListener implements View.OnClickListener {

    /**
     * Forwarded unchanged to CallbackRunnable, where 0 confirms and any other value cancels.
     */
    public final int action;
    public final DialogActionGuard dialogs;
    public final DialogCallback callback;
    public final AlertDialog dialog;

    public DialogButtonListener(DialogActionGuard dialogs, AlertDialog dialog, DialogCallback callback, int action) {
        this.action = action;
        this.dialogs = dialogs;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        var input = new CallbackRunnable(callback, action);
        dialogs.dismissAndRun(dialog, input);
    }
}
