/*
 * DialogCallback for dialogs whose answer needs no follow-up. Confirming and cancelling both
 * return without doing anything.
 */
package app.callbacks;

import app.util.DialogCallback;

/**
 * Callback of the single-OK info dialogs (kind 20): both buttons only close the dialog.
 */
public final class DefaultDialogCallback implements DialogCallback {

    public final int kind;

    public DefaultDialogCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onConfirmed() {
    }

    @Override
    public void onCancelled() {
    }
}
