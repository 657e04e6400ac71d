/*
 * For kinds 1 and 3, posts a DispatchRunnable onto a shown dialog's decor view, passing the
 * dialog, that view, its window and mode 27; any other kind does nothing.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import watch.kino.api2.DispatchRunnable;

public final class DialogWindowShowListener implements DialogInterface.OnShowListener {
    public final int kind;
public final AlertDialog dialog;
public DialogWindowShowListener(int kind, AlertDialog dialog){
    this.kind=kind;
    this.dialog=dialog;
}
@Override
public final void onShow(DialogInterface dialogInterface) {
    switch (this.kind) {
        case 1, 3 -> {
            Dialog dialog = this.dialog;
            Window window = dialog.getWindow();
            // getWindow can return null, and then nothing is posted; posting to the decor view
            // runs the work later on the UI thread, after onShow returns.
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.post(new DispatchRunnable(dialog, decorView, window, 27));
            }
        }
    }
}
}
