/*
 * Adapter from DialogCallback to BooleanCallback that turns each dialog answer into exactly one
 * onResult call. The callback is fixed at construction and shared by both paths.
 */
package app.callbacks;

import app.util.DialogCallback;

/**
 * Hands a yes/no dialog's answer to a BooleanCallback: the positive button gives true, the negative
 * button or a cancel false.
 */
public final class ConfirmDialogCallback implements DialogCallback {
    public final BooleanCallback callback;

    public ConfirmDialogCallback(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirmed() {
        callback.onResult(true);
    }

    @Override
    public void onCancelled() {
        callback.onResult(false);
    }
}
