/*
 * Builds and shows themed AlertDialogs from any thread. showDialog reposts itself to the main
 * looper, adds buttons with null listeners, and passes a single new DialogActionGuard to both the
 * cancel listener and DialogShowListener, which attaches the button handlers in onShow. showChoice
 * and showInfo are narrower entry points over showDialog. dismissDialog makes the same main-thread
 * hop before dismissing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.DefaultDialogCallback;
import app.dialog.DialogActionGuard;
import app.logging.LogHolder;
import app.network.NetworkErrorRetry;
import app.tasks.DialogTask;
import watch.kino.R;

public abstract class DialogUtils {

    public static void showDialog(final Context context, String title, String message, String positiveLabel,
                                   String negativeLabel, String neutralLabel, boolean preferPositive,
                                   DialogCallback callback, Runnable neutralAction) {
        // Off the main thread, the identical call is posted to the main looper and this invocation
        // returns, so everything below runs on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showDialog(context, title, message, positiveLabel,
                    negativeLabel, neutralLabel, preferPositive, callback, neutralAction));
            return;
        }

        // A finishing or destroyed activity gets no dialog at all.
        if (context instanceof Activity activity && (activity.isFinishing() || activity.isDestroyed())) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        // One guard per dialog, handed to the cancel listener here and to the button listeners
        // through DialogShowListener.
        DialogActionGuard dialogs = new DialogActionGuard();

        // Null listeners leave the click handling to DialogShowListener. The positive button is
        // always added; the negative and neutral buttons only with a non-empty label.
        builder.setPositiveButton(positiveLabel, null);
        if (!TextUtils.isEmpty(negativeLabel))
            builder.setNegativeButton(negativeLabel, null);
        if (!TextUtils.isEmpty(neutralLabel))
            builder.setNeutralButton(neutralLabel, null);

        builder.setOnCancelListener(new DialogCancelListener(dialogs, callback));

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialogs, dialog, callback, negativeLabel, neutralLabel, neutralAction, preferPositive));

        try {
            dialog.show();
            // Reached only if show did not throw; it receives the dialog and the message text.
            NetworkErrorRetry.scheduleRetryOnNetworkError(context, dialog, message);
        } catch (WindowManager.BadTokenException wme) {
            LogHolder.log.i();
        }
    }

    public static void showChoice(final Context context, String title, String message, String positiveLabel, String negativeLabel, DialogCallback callback) {
        // An empty neutral label means no neutral button, and false gives the negative button
        // first focus when it exists.
        showDialog(context, title, message, positiveLabel, negativeLabel, "", false, callback, null);
    }

    public static void showInfo(final Context context, String message) {
        // Single OK button; the empty negative label leaves it out.
        showChoice(context,"Сообщение", message, "OK", "", new DefaultDialogCallback(20));
    }

    public static void dismissDialog(final DialogInterface dialog) {
        if (dialog == null) return;

        // Off the main thread, a DialogTask for this dialog is posted to the main looper instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new DialogTask(dialog, 5));
            return;
        }

        try {
            dialog.dismiss();

        } catch (IllegalArgumentException e) {
            LogHolder.log.i();
        }
    }
}
