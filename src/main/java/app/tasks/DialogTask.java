/*
 * Runnable that dismisses the dialog it was given; posting it defers the dismissal until the main
 * thread reaches it.
 */
package app.tasks;

import android.content.DialogInterface;

/**
 * Dismisses a dialog once posted to the main thread (kind 5).
 */
public final class DialogTask implements Runnable {

    public final DialogInterface dialog;
    public final int kind;

    public DialogTask(DialogInterface dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
