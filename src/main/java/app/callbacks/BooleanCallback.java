/*
 * Single-method interface, so a lambda can stand in for it. ConfirmDialogCallback reports dialog
 * answers through it.
 */
package app.callbacks;

/**
 * One-method result callback: true when the step succeeded.
 */
public interface BooleanCallback {
    void onResult(boolean ok);
}
