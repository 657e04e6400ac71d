package app.actions;

import androidx.media3.exoplayer.offline.DownloadService;

import app.download.DownloadEntry;
import app.util.DialogCallback;
import watch.kino.download.DownloadsActivity;
import watch.kino.download.HlsDownloadService;

/** Confirmation of "remove selected" on the downloads screen: removes every listed download. */
public final class ActivityAction implements DialogCallback {

    public final DownloadsActivity activity;
    public final int kind;

    public ActivityAction(DownloadsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onConfirmed() {
        // Header rows carry no download.
        for (DownloadEntry entry : activity.adapter.items) {
            if (entry.key == null) {
                DownloadService.sendRemoveDownload(activity, HlsDownloadService.class, entry.download.request.id, false);
            }
        }
        activity.refreshList();
    }

    @Override
    public void onCancelled() {
    }
}
