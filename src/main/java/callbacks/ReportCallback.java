/*
 * A Runnable that copies an already prepared error report to the clipboard and then confirms with
 * a toast. Of its fields, run reads only handler, report and message. error and kind are kept but
 * unused.
 */
package callbacks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.media3.exoplayer.ExoPlaybackException;

import app.controls.PlayerErrorHandler;

/**
 * "Скопировать" in the playback error dialog (kind 1): puts the error report on the clipboard.
 */
public final class ReportCallback implements Runnable {
    /**
     * Supplies the activity whose clipboard service and toast are used.
     */
    public final PlayerErrorHandler handler;
    public final String report;
    public final ExoPlaybackException error;
    public final String message;
    public final int kind;

    public ReportCallback(PlayerErrorHandler handler, String report, ExoPlaybackException error, String message, int kind) {
        this.handler = handler;
        this.report = report;
        this.error = error;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) handler.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, both the copy and the toast are skipped.
        if (clipboard == null) return;
        // message becomes the clip's label, and report is the copied text.
        clipboard.setPrimaryClip(ClipData.newPlainText(message, report));
        handler.activity.showToast(handler.activity, "Отчёт скопирован");
    }
}
