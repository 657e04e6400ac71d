/*
 * Makes a dialog act once. handled is set before anything else, so a second button, a cancel, or a
 * call back in from the action itself returns at once.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * One guard per dialog: the first button or cancel wins. It dismisses the dialog and runs its
 * action; later clicks do nothing.
 */
public final class DialogActionGuard {

    public boolean handled;

    public void dismissAndRun(DialogInterface dialog, Runnable action) {
        if (handled) return;
        // The flag is set before the dismiss, because dismiss listeners may call back into this
        // guard.
        handled = true;
        // A null dialog or a null action is simply skipped, and the guard still counts as used.
        if (dialog != null) dialog.dismiss();
        if (action != null) action.run();
    }

    /** The neutral-button path. */
    public void present(DialogInterface dialog, Runnable action) {
        dismissAndRun(dialog, action);
    }
}
