/*
 * Once an AlertDialog is shown, replaces the click handling of its negative, positive and neutral
 * buttons with seek click listeners numbered 0, 1 and 2. Kind 0 uses the app.listeners
 * SeekClickListener with a LegacyPlayerActivity. Any other kind uses the app.controls class of the
 * same name with a TrackSettingsController, so the target must match the kind or the cast throws
 * ClassCastException.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.controls.SeekClickListener;
import app.controls.TrackSettingsController;
import watch.kino.activity.LegacyPlayerActivity;

public final class DialogButtonsShowListener implements DialogInterface.OnShowListener {
public final int kind;
public final Object target;
public final AlertDialog dialog;
public DialogButtonsShowListener(Object target, AlertDialog dialog, int kind){
    this.kind=kind;
    this.target=target;
    this.dialog=dialog;
}
@Override
public final void onShow(DialogInterface dialogInterface) {
    AlertDialog dialog;
    switch (this.kind) {
        case 0 -> {
            LegacyPlayerActivity a= (LegacyPlayerActivity) this.target;
            dialog = this.dialog;

            // -2, -1 and -3 are BUTTON_NEGATIVE, BUTTON_POSITIVE and BUTTON_NEUTRAL; a View
            // listener set directly on each Button replaces the dialog's handler, so presses no
            // longer dismiss the dialog automatically.
            Button negativeButton = dialog.getButton(-2);
            // Fully qualified because the imported SeekClickListener name refers to the
            // app.controls class used in the default branch.
            OnClickListener negativeClickListener = new app.listeners.SeekClickListener(a, dialog, 0);
            negativeButton.setOnClickListener(negativeClickListener);

            Button positiveButton = dialog.getButton(-1);
            OnClickListener positiveClickListener = new app.listeners.SeekClickListener(a, dialog, 1);
            positiveButton.setOnClickListener(positiveClickListener);

            Button neutralButton = this.dialog.getButton(-3);
            OnClickListener neutralClickListener = new app.listeners.SeekClickListener(a, dialog, 2);
            neutralButton.setOnClickListener(neutralClickListener);
            return;
        }
        default -> {
        TrackSettingsController a= (TrackSettingsController) this.target;
        dialog = this.dialog;

        Button negativeButton = dialog.getButton(-2);
        OnClickListener negativeClickListener = new SeekClickListener(a, dialog, 0);
        negativeButton.setOnClickListener(negativeClickListener);

        Button positiveButton = dialog.getButton(-1);
        OnClickListener positiveClickListener = new SeekClickListener(a, dialog, 1);
        positiveButton.setOnClickListener(positiveClickListener);

        Button neutralButton = this.dialog.getButton(-3);
        OnClickListener neutralClickListener = new SeekClickListener(a, dialog, 2);
        neutralButton.setOnClickListener(neutralClickListener);
        }
    }
}
}
