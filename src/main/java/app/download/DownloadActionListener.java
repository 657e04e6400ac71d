/*
 * Handles a click on one download's row: mode 0 asks for confirmation before deleting that
 * download, and every other mode opens it in the player. It keeps the download and a callback
 * whose activity both branches cast to DownloadsActivity, so that activity must be one.
 */
package app.download;

import android.view.View;

import androidx.media3.exoplayer.offline.Download;

import app.actions.ActivityAction;
import app.callback.ActivityCallback;
import app.kino.info.StateHolder;
import app.util.DialogUtils;

import watch.kino.R;
import watch.kino.download.DownloadsActivity;

public final class DownloadActionListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 shows the delete dialog, any other value opens the player.
     */
    public final int mode;
    public final ActivityCallback callback;
    public final Download download;

    public DownloadActionListener(ActivityCallback observer, Download download, int i) {
        this.mode = i;
        this.callback = observer;
        this.download = download;
    }

    @Override
    public final void onClick(View view) {
        Download download = this.download;
        ActivityCallback holder = this.callback;
        switch (this.mode) {
            case 0:
                DownloadsActivity downloadsActivity = (DownloadsActivity) holder.activity;
                String string = downloadsActivity.getString(R.string.downloads_remove_dialog_title);
                // The name shown in the message is the primary value returned by
                // StateHolder.fromJsonBytes for the request's id and data bytes.
                String string2 = downloadsActivity.getString(R.string.downloads_remove_dialog_delete_message_name, new Object[]{(String) StateHolder.fromJsonBytes(download.request.id, download.request.data).primary});
                String string3 = downloadsActivity.getString(R.string.downloads_negative);
                String string4 = downloadsActivity.getString(R.string.downloads_remove_positive);
                DialogUtils.showChoice(downloadsActivity, string, string2, string3, string4, new ActivityAction(downloadsActivity, download, 23));
                return;
            default:
                DownloadsActivity downloadsActivity2 = (DownloadsActivity) holder.activity;
                DownloadsActivity.openPlayer(downloadsActivity2, download);
                return;
        }
    }
}
