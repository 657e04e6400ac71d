/*
 * Handles the pause/resume and cancel-all broadcasts sent by the download notification's action
 * buttons, acting on the download manager held by the application. Any other action is ignored.
 */
package watch.kino.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;

import watch.kino.App;

@OptIn(markerClass = UnstableApi.class)
public class DownloadActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager = ((App) context.getApplicationContext()).getDownloadManager();
        if ("watch.kino.download.action.TOGGLE_PAUSE".equals(intent.getAction())) {
            // Resuming goes through HlsDownloadService with the foreground flag set, while pausing
            // calls the manager directly.
            if (downloadManager.getDownloadsPaused()) {
                DownloadService.sendResumeDownloads(context, HlsDownloadService.class, true);
            } else {
                downloadManager.pauseDownloads();
            }
        } else if ("watch.kino.download.action.CANCEL_ALL".equals(intent.getAction())) {
            for (Download download : downloadManager.getCurrentDownloads()) {
                // Downloads in state 5 are skipped; every other current download is removed by its
                // request id.
                if (download.state != 5) {
                    downloadManager.removeDownload(download.request.id);
                }
            }
        }
    }
}
