/*
 * Runnable that defers a dialog outcome by mapping a numeric action code to a call on a
 * DialogCallback.
 */
package app.util;

import androidx.annotation.NonNull;

public final class CallbackRunnable implements Runnable {

    public final int action;
    public final DialogCallback callback;

    public CallbackRunnable(@NonNull DialogCallback callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Code 0 calls onConfirmed; 1, 2 and every other value call onCancelled.
        switch (action) {
            case 0: callback.onConfirmed(); break;
            case 1: callback.onCancelled(); break;
            default: callback.onCancelled(); break;
        }
    }
}
