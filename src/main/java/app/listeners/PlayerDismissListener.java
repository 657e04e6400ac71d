/*
 * Reports every dismissal of a dialog to the owning activity through onDialogDismissed, with extra
 * work chosen by kind. Kinds 0 and 4 also refresh the controls. Kind 3 first clears the selection
 * dialog state and reapplies the current selection.
 */
package app.listeners;

import android.content.DialogInterface;

import watch.kino.activity.LegacyPlayerActivity;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final LegacyPlayerActivity activity;
    public PlayerDismissListener(LegacyPlayerActivity activity, int kind) {
        this.kind=kind;
        this.activity=activity;
    }
    @Override
    public final void onDismiss(DialogInterface dialog) {
        LegacyPlayerActivity a=activity;
        switch (kind) {
            case 0 -> {
                a.onDialogDismissed();
                a.updateControls(null, false);
            }
            case 1 -> {
                a.onDialogDismissed();
            }
            case 2 -> {
                a.onDialogDismissed();
            }
            case 3 -> {
                // Both fields are nulled before applySelection, so the dismissed dialog's
                // unconfirmed pendingSelection is dropped and currentSelection is applied again.
                a.selectionDialog = null;
                a.pendingSelection = null;
                a.applySelection(a.currentSelection);
                a.onDialogDismissed();
            }
            case 4 -> {
                a.onDialogDismissed();
                a.updateControls(null, false);
            }
            default -> {
                a.onDialogDismissed();
            }
        }
    }
}
