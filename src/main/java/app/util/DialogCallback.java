/*
 * Receiver for a dialog's outcome: either confirmation or cancellation.
 */
package app.util;

public interface DialogCallback {
    void onConfirmed();
    void onCancelled();
}
