/*
 * Handles the downloads screen's action buttons: mode 0 confirms removing all downloads, and any
 * other mode toggles between pausing and resuming the download manager, then refreshes the screen.
 */
package app.download;

import android.view.View;

import androidx.media3.exoplayer.offline.DownloadService;

import app.actions.ActivityAction;
import app.util.DialogUtils;

import watch.kino.R;
import watch.kino.download.DownloadsActivity;
import watch.kino.download.HlsDownloadService;

public final class DownloadsActionClickListener implements View.OnClickListener {
    public final int mode;
    public final DownloadsActivity activity;

    public DownloadsActionClickListener(DownloadsActivity downloadsActivity, int i) {
        this.mode = i;
        this.activity = downloadsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DownloadsActivity downloadsActivity = this.activity;
                int count = downloadsActivity.adapter.countDownloads();
                // Nothing happens when there are no downloads; otherwise the count, e.g. 3, is
                // formatted into the dialog message.
                if (count != 0) {
                    DialogUtils.showChoice(downloadsActivity, downloadsActivity.getString(R.string.downloads_remove_dialog_title), downloadsActivity.getString(R.string.downloads_remove_dialog_message, new Object[]{Integer.valueOf(count)}), downloadsActivity.getString(R.string.downloads_negative), downloadsActivity.getString(R.string.downloads_remove_positive), new ActivityAction(downloadsActivity, 5));
                }
                break;
            default:
                DownloadsActivity downloadsActivity2 = this.activity;
                if (downloadsActivity2.downloadManager.getDownloadsPaused()) {
                    // Resuming goes through the download service, started in the foreground, while
                    // pausing calls the manager directly.
                    DownloadService.sendResumeDownloads(downloadsActivity2, HlsDownloadService.class, true);
                } else {
                    downloadsActivity2.downloadManager.pauseDownloads();
                }
                // Controls and list are refreshed right away in both cases, so the pause control
                // and rows show the new paused state.
                downloadsActivity2.updateControls();
                downloadsActivity2.refreshList();
                break;
        }
    }
}
