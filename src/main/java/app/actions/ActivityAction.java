/*
 * Dialog callback for the downloads screen that sends remove requests to HlsDownloadService
 * through DownloadService.sendRemoveDownload. Kind 23 needs the constructor that takes a download.
 * Other kinds walk the list adapter's entries and then refresh the list, and cancelling does
 * nothing.
 */
package app.actions;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadService;

import app.download.DownloadEntry;
import app.util.DialogCallback;
import watch.kino.download.DownloadsActivity;
import watch.kino.download.HlsDownloadService;

/**
 * Confirmations on the downloads screen: kind 23 removes one download, any other kind ("remove
 * selected") every listed download. The screen refreshes when the manager reports the removals.
 */
public final class ActivityAction implements DialogCallback {

    public final DownloadsActivity activity;
    public final Download download;
    public final int kind;

    public ActivityAction(DownloadsActivity activity, int kind) {
        this(activity, null, kind);
    }

    public ActivityAction(DownloadsActivity activity, Download download, int kind) {
        this.activity = activity;
        this.download = download;
        this.kind = kind;
    }

    @Override
    public void onConfirmed() {
        // Kind 23 reads download, which the two-argument constructor leaves null.
        if (kind == 23) {
            // false sends the request without starting the service in the foreground.
            DownloadService.sendRemoveDownload(activity, HlsDownloadService.class, download.request.id, false);
            return;
        }
        // Header rows carry no download.
        for (DownloadEntry entry : activity.adapter.items) {
            // Entries with a non-null key are skipped. Every other entry must carry a download, or
            // reading its request throws.
            if (entry.key == null) {
                DownloadService.sendRemoveDownload(activity, HlsDownloadService.class, entry.download.request.id, false);
            }
        }
        // This runs right after the requests are sent, while the service carries out the removals
        // on its own.
        activity.refreshList();
    }

    @Override
    public void onCancelled() {
    }
}
