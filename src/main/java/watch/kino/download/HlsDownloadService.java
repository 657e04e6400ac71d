/*
 * Runs the foreground download service and builds its single summary notification from the
 * downloads it is handed. getForegroundNotification totals bytes and averages percentages over
 * active downloads, plus queued ones when paused or when requirements are unmet. It feeds the byte
 * total to notificationStats for a rate and turns the results into progress, speed and
 * remaining-time text. The notification's actions send TOGGLE_PAUSE and CANCEL_ALL to
 * DownloadActionReceiver or open DownloadsActivity, and the manager comes from the application, so
 * the service, receiver and activity share one instance.
 */
package watch.kino.download;

import watch.kino.R;
import app.download.SpeedTracker;

import app.kino.info.StateHolder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.OptIn;
import androidx.core.app.NotificationCompat;
import androidx.media3.common.C;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;
import androidx.media3.exoplayer.scheduler.Scheduler;

import com.google.android.gms.internal.measurement.h1;

import java.util.List;

import watch.kino.App;

@OptIn(markerClass = UnstableApi.class)
public class HlsDownloadService extends DownloadService {

    /**
     * Kept across notification rebuilds; each rebuild passes in the new byte total and gets a rate
     * back.
     */
    public final SpeedTracker notificationStats = new SpeedTracker(0);

    public HlsDownloadService() {
        // Notification id 1201, updated every 1000 ms, on channel kino_watch_downloads, the same
        // channel id the builder below uses.
        super(1201, 1000L, "kino_watch_downloads", R.string.download_channel_name, 0);
    }

    @Override
    public final DownloadManager getDownloadManager() {
        return ((App) getApplication()).getDownloadManager();
    }

    @Override
    public final Notification getForegroundNotification(List<Download> list, int i) {
        DownloadManager downloadManager = getDownloadManager();
        boolean isPaused = downloadManager.getDownloadsPaused();
        // The int is non-zero when DownloadService reports unmet requirements; in that case, or
        // while paused, queued downloads are counted and the text gets a paused or waiting prefix.
        boolean hasNotRequiredStop = (i != 0 || isPaused);
        boolean hasActive = false;
        int resolvedCount = 0;
        long totalBytes = 0;
        float progressSum = 0;
        for (Download download : list) {
            // Only states 2 and 7 make hasActive true for the rate tracker.
            boolean isActive = (download.state == 2 || download.state == 7);
            if (isActive || (hasNotRequiredStop && download.state == Download.STATE_QUEUED)) {
                hasActive |= isActive;
                totalBytes += download.getBytesDownloaded();
                float progress = download.getPercentDownloaded();
                // A download with an unknown percentage still adds its bytes but is left out of
                // the average; e.g. 40% and 61% average to 50.5, which rounds to 51.
                if (progress != C.PERCENTAGE_UNSET) {
                    progressSum += progress;
                    resolvedCount++;
                }
            }
        }
        long rate = notificationStats.updateSpeed(totalBytes, hasActive, "aggregate");
        boolean hasUnknown = resolvedCount == 0;
        int progress = hasUnknown ? 0 : Math.round(progressSum / resolvedCount);
        String sizeStr = Formatter.formatFileSize(this, totalBytes);
        String content = hasUnknown
                ? getString(R.string.download_notification_size, sizeStr)
                : getString(R.string.download_notification_progress, progress, sizeStr);
        StringBuilder contentBuilder = new StringBuilder(content);
        if (rate > 0) {
            contentBuilder.append(" • ").append(getString(R.string.download_notification_speed, Formatter.formatFileSize(this, rate)));
            if (!hasUnknown && progress > 0) {
                // Extrapolate the bytes still to load from the average progress so far
                double remainingPercent = (100.0 - progress);
                // With 100 MB loaded at a 25% average, 75 * 100 MB / 25 gives 300 MB still to
                // load, which is then divided by the rate.
                long remainingBytes = (long) (remainingPercent * totalBytes / progress);
                if (remainingBytes > 0) {
                    long etaMs = remainingBytes / rate;
                    contentBuilder.append("\n").append(getString(R.string.download_notification_eta, h1.i(etaMs)));
                }
            }
        }
        if (hasNotRequiredStop) {
            contentBuilder.insert(0, getString(isPaused ? R.string.download_notification_paused : R.string.download_notification_waiting) + " • ");
        }
        Intent intent = new Intent(this, DownloadsActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 201326592);
        Intent cancelIntentBase = new Intent(this, DownloadActionReceiver.class).setAction("watch.kino.download.action.CANCEL_ALL");
        PendingIntent cancelIntent = PendingIntent.getBroadcast(this, 0, cancelIntentBase, 201326592);
        Intent togglePauseIntentBase = new Intent(this, DownloadActionReceiver.class).setAction("watch.kino.download.action.TOGGLE_PAUSE");
        // The two broadcasts use request codes 0 and 1 as well as different actions.
        PendingIntent togglePauseIntent = PendingIntent.getBroadcast(this, 1, togglePauseIntentBase, 201326592);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "kino_watch_downloads").setSmallIcon(android.R.drawable.stat_sys_download);
        String title;
        if (list.isEmpty()) {
            title = getString(R.string.download_default_title);
        } else {
            Download firstDownload = list.get(0);
            // The title comes from the first download's request data; when its secondary value is
            // non-empty, both values go into the title format.
            StateHolder stateHolder = StateHolder.fromJsonBytes(getString(R.string.download_default_title), firstDownload.request.data);
            String secondary = (String) stateHolder.secondary;
            title = (String) stateHolder.primary;
            if (!TextUtils.isEmpty(secondary)) {
                title = getString(R.string.download_notification_title, title, secondary);
            }
        }
        return builder
                .setContentTitle(title)
                .setContentText(contentBuilder.toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentBuilder.toString()))
                .setProgress(100, progress, hasUnknown)
                .setCategory("progress")
                .setPriority((int) NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .addAction(0, getString(isPaused ? R.string.download_resume : R.string.download_pause), togglePauseIntent)
                .addAction(0, getString(R.string.download_notification_cancel_all), cancelIntent)
                .addAction(0, getString(R.string.download_notification_open), contentIntent)
                .build();
    }

    @Override
    public final Scheduler getScheduler() {
        // Job id 1202 for the platform scheduler.
        return new PlatformScheduler(this, 1202);
    }
}
