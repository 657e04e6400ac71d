/*
 * Wires up an AlertDialog's buttons once it is shown, because DialogUtils creates them with null
 * click listeners. The positive and negative buttons get DialogButtonListener with codes 0 and 1,
 * while the neutral button runs neutralAction through ButtonClickHandler. All three share one
 * DialogActionGuard, and each also gets its own touch listener. Finally one button is given focus.
 */
package app.util;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogActionGuard;
import app.listeners.ButtonClickHandler;
import app.listeners.PlayerTouchListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final DialogActionGuard dialogs;
    public final DialogCallback callback;
    public final String negativeLabel;
    public final String neutralLabel;
    public final Runnable neutralAction;
    public final boolean focusPositive;

    /**
     * Listeners receive this reference from construction, not the interface cast inside onShow.
     */
    public final AlertDialog dialog;

    public DialogShowListener(DialogActionGuard dialogs, AlertDialog dialog, DialogCallback callback,
                             String negativeLabel, String neutralLabel, Runnable neutralAction, boolean focusPositive) {
        this.dialogs = dialogs;
        this.dialog = dialog;
        this.callback = callback;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
        this.neutralAction = neutralAction;
        this.focusPositive = focusPositive;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        View positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positive != null) {
            // Focusable in touch mode too, so the requestFocus calls at the end also take effect
            // in touch mode.
            positive.setFocusable(true);
            positive.setFocusableInTouchMode(true);
            positive.setOnClickListener(new DialogButtonListener(dialogs, this.dialog, callback, 0));
            // A separate one-element flag array per button, so the touch listeners share no state.
            final boolean[] keyDown = new boolean[1];
            positive.setOnTouchListener(new PlayerTouchListener(keyDown, 1));
        }

        View negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Negative and neutral buttons are wired only when their label is non-empty, the same
        // condition DialogUtils uses before adding them to the builder.
        if (negative != null && !TextUtils.isEmpty(negativeLabel)) {
            negative.setFocusable(true);
            negative.setFocusableInTouchMode(true);
            negative.setOnClickListener(new DialogButtonListener(dialogs, this.dialog, callback, 1));
            final boolean[] keyDown = new boolean[1];
            negative.setOnTouchListener(new PlayerTouchListener(keyDown, 1));
        }

        View neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutral != null && !TextUtils.isEmpty(neutralLabel)) {
            neutral.setFocusable(true);
            neutral.setFocusableInTouchMode(true);
            neutral.setOnClickListener(new ButtonClickHandler(dialogs, this.dialog, neutralAction, 1));
            final boolean[] keyDown = new boolean[1];
            neutral.setOnTouchListener(new PlayerTouchListener(keyDown, 1));
        }

        // Focus goes to positive if it is preferred, else to a labelled negative, else to
        // positive. For example, showChoice passes false, so a two-button choice starts on the
        // negative button.
        if (focusPositive && positive != null) positive.requestFocus();
        else if (negative != null && !TextUtils.isEmpty(negativeLabel)) negative.requestFocus();
        else if (positive != null) positive.requestFocus();
    }
}
