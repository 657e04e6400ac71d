/*
 * A Runnable built with everything it needs so it can be posted to the UI thread; the error
 * becomes a message only when the task runs.
 */
package posthelper;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import app.util.DialogUtils;
import callbacks.UpdateCallback;

/**
 * Runs on the UI thread after the update download failed: closes the progress dialog and offers
 * to retry.
 */
public final class ErrorTask implements Runnable {
    public final int kind;
    public final ProgressDialog progressDialog;
    public final FragmentActivity activity;
    public final UpdateCallback callback;
    /**
     * The failure being reported; only its message is used.
     */
    public final Throwable error;

    public ErrorTask(ProgressDialog progressDialog, FragmentActivity activity, UpdateCallback callback, Throwable error, int kind) {
        this.kind = kind;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // The dialog is dismissed before the activity check, so the progress dialog goes away even
        // when no retry dialog follows.
        DialogUtils.dismissDialog(progressDialog);
        // No dialog can be shown on a finishing or destroyed activity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The message comes from AppUtils.getErrorMessage(error), and callback is passed to the
        // dialog unchanged.
        AppUtils.showRetryDialog(activity, AppUtils.getErrorMessage(error), callback);
    }
}
