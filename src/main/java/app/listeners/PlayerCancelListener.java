/*
 * Ends playback on the owning activity when a dialog is cancelled. The reason passed is "user" for
 * kind 0 and "error" for every other kind.
 */
package app.listeners;

import android.content.DialogInterface;

import watch.kino.activity.LegacyPlayerActivity;

public final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final LegacyPlayerActivity activity;

    public PlayerCancelListener(LegacyPlayerActivity activity, int kind) {
        this.kind=kind;
        this.activity=activity;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        LegacyPlayerActivity a=activity;
        switch (kind){
            case 0->{
                // Only kind 0 reports the cancel as the user's own exit; kind 1 and the default
                // branch pass the same reason.
                a.finishPlayback("user");
                return;
            }
            case 1->{
                a.finishPlayback("error");
                return;
            }
            default->{
                a.finishPlayback("error");
            }
        }
    }
}
