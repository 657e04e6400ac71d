/*
 * Handles clicks on an activation screen by copying the activity's user code to the system
 * clipboard. Kind 0 also opens the activity's verification URL with a view intent; any other kind
 * only confirms the copy with a snackbar.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.ui.CallbackHandler;
import watch.kino.activity.ActivateActivity;

public final class ActivateClickListener implements View.OnClickListener {
public final int kind;
public final ActivateActivity activity;
public ActivateClickListener(ActivateActivity activity, int kind){
    this.kind=kind;
    this.activity=activity;
}
@Override
public final void onClick(View v) {
    switch (kind){
        case 0->{
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing clipboard service skips the copy, but the browser launch below still goes
            // ahead.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("label", activity.userCode);
                clipboard.setPrimaryClip(clip);
            }
            try {
                Intent newAct = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.verificationUrl));
                activity.startActivity(newAct);
            } catch (Exception e) {
                Snackbar.make(activity.findViewById(android.R.id.content), "Can not find any browser!", Snackbar.LENGTH_SHORT).show();
                CallbackHandler.logError(new Object[]{e.getLocalizedMessage()});
            }
            return;
        }
        // Every kind other than 0 lands here, and the confirmation snackbar is shown even when the
        // clipboard service was null and nothing was copied.
        default->{
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("label", activity.userCode);
                clipboard.setPrimaryClip(clip);
            }
            Snackbar.make(activity.findViewById(android.R.id.content), "Код скопирован в буфер обмера!", Snackbar.LENGTH_SHORT).show();
            return;
        }
    }
}
}
