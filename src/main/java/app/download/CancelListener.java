/*
 * Reacts to a dialog being cancelled in one of two ways chosen by kind: kind 0 releases a
 * DownloadHelper target, and any other kind finishes the activity held by a PlayerErrorHandler
 * target.
 */
package app.download;

import android.content.DialogInterface;

import androidx.media3.exoplayer.offline.DownloadHelper;

import app.controls.PlayerErrorHandler;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;

    public final Object target;


    public CancelListener(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // target must match kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                ((DownloadHelper) this.target).release();
                return;
            default:
                PlayerErrorHandler errorHandler = (PlayerErrorHandler) this.target;
                errorHandler.activity.finish();
        }
    }
}
