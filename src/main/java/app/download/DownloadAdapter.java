/*
 * Shows section headers and media3 downloads in one RecyclerView, all taken from the items list:
 * an entry with a non-null key is a header, and an entry with a null key wraps a Download. Each
 * download row decodes its title, quality and thumbnail from the request id and data through
 * StateHolder. It then asks speedTracker for a speed and builds a status line for the current
 * state from the download, the DownloadManager paused flag, saved playback positions and
 * App.cacheMap. Clicks go to the two ActivityCallback listeners. Nothing here changes items, so
 * code that edits the public list must also notify the adapter.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media3.common.C;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ActivityCallback;

import com.bumptech.glide.Glide;
import com.google.android.gms.internal.measurement.h1;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.util.AppUtils;

import app.kino.info.StateHolder;

import watch.kino.App;
import watch.kino.R;

public final class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Case-insensitive season and episode tag such as "S2E7" or "s01e12", capturing up to four
     * season digits and five episode digits.
     */
    public static final Pattern EPISODE_PATTERN = Pattern.compile("(?i)s(\\d{1,4})e(\\d{1,5})");
    public final DownloadManager downloadManager;
    public final ActivityCallback actionListener;
    public final ActivityCallback openListener;
    /**
     * Shared by every row and queried on each bind with the request id, so speeds are kept per
     * download.
     */
    public final SpeedTracker speedTracker = new SpeedTracker(0);
    /**
     * Adapter data in display order; positions, view types and stable ids all come from it.
     */
    public final ArrayList<DownloadEntry> items = new ArrayList<>();

    public DownloadAdapter(DownloadManager downloadManager, ActivityCallback actionListener, ActivityCallback openListener) {
        this.downloadManager = downloadManager;
        this.actionListener = actionListener;
        this.openListener = openListener;
        // With stable ids, getItemId must return the same value for the same header or download on
        // every call, or rows are mismatched during updates.
        setHasStableIds(true);
    }

    /**
     * Orders episodes by season, then episode, using the first sXeY match in the decoded title;
     * titles without a match get Long.MAX_VALUE and sort after every episode.
     */
    public static long episodeSortKey(Download download) {
        String label = (String) StateHolder.fromJsonBytes(download.request.id, download.request.data).primary;
        if (label == null) {
            // A missing title is treated as empty, which never matches and ends at Long.MAX_VALUE.
            label = "";
        }

        Matcher matcher = EPISODE_PATTERN.matcher(label);
        if (!matcher.find()) {
            return Long.MAX_VALUE;
        }

        long season = Long.parseLong(matcher.group(1));
        long episode = Long.parseLong(matcher.group(2));
        // Episode numbers have at most five digits, so scaling the season by 100000 keeps the two
        // parts apart: "S02E15" gives 200015, which sorts before "S03E01" at 300001.
        return (season * 100_000L) + episode;
    }

    /**
     * Counts only download rows and skips headers, which are the entries with a key.
     */
    public int countDownloads() {
        int count = 0;
        for (DownloadEntry item : items) {
            if (item.key == null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        DownloadEntry item = items.get(position);
        // The "header:" and "download:" prefixes keep a header whose key equals a request id from
        // getting that download's id.
        String stableId = item.key != null ? "header:" + item.key : "download:" + item.download.request.id;
        // 64-bit FNV-1a hash of the stable key
        long hash = -3750763034362895579L;
        for (int i = 0; i < stableId.length(); i++) {
            hash ^= stableId.charAt(i);
            hash *= 1099511628211L;
        }
        return hash;
    }

    @Override
    public int getItemViewType(int position) {
        DownloadEntry item = items.get(position);
        // 0 marks a header and 1 marks a download row; onCreateViewHolder and onBindViewHolder
        // depend on this mapping.
        return item.key == null ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new DownloadViewHolder(inflater.inflate(R.layout.item_download, parent, false));
        }
        // Any view type other than 0 gets the download row layout.
        return new DownloadViewHolder2(inflater.inflate(R.layout.item_download2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DownloadEntry item = items.get(position);
        if (holder instanceof DownloadViewHolder) {
            // Header rows use the inflated root view itself as a TextView that shows the entry's
            // key.
            DownloadViewHolder headerHolder = (DownloadViewHolder) holder;
            ((TextView) headerHolder.itemView).setText(item.key);
            return;
        }

        DownloadViewHolder2 newHolder = (DownloadViewHolder2) holder;
        Download download = item.download;

        Context context = newHolder.itemView.getContext();
        DownloadRequest request = download.request;
        // The request data is decoded on each bind: primary is read as the title, secondary as the
        // quality label and tertiary as the thumbnail URL.
        StateHolder state = StateHolder.fromJsonBytes(request.id, request.data);

        String title = (String) state.primary,
                thumbUrl = (String) state.tertiary;

        newHolder.titleView.setText(title);

        Glide.with(context).load(thumbUrl)
                .placeholder(R.drawable.placeholder_horizontal)
                .error(R.drawable.placeholder_horizontal)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .into(newHolder.thumbnail);

        // Calculate speed
        boolean isActive = download.state == Download.STATE_DOWNLOADING || download.state == Download.STATE_RESTARTING;
        String mediaId = download.request.id;
        long downloadSize = download.getBytesDownloaded();

        // Called on every bind, inactive downloads included; formatDownloadStatus shows the result
        // only when it is positive.
        long speedBps = speedTracker.updateSpeed(downloadSize, isActive, mediaId);

        // Format status text
        String statusText = "";
        String quality = (String) state.secondary;
        // States not listed here leave the status text empty.
        switch (download.state) {
            case Download.STATE_QUEUED:
                // While the manager's downloads are paused, a queued item shows the paused text
                // instead of the queued text.
                statusText = context.getString(downloadManager.getDownloadsPaused()
                        ? R.string.downloads_paused
                        : R.string.download_queued);
                break;

            case Download.STATE_DOWNLOADING:
            case Download.STATE_RESTARTING:
                statusText = formatDownloadStatus(context, download, quality, speedBps);
                break;

            case Download.STATE_COMPLETED:
                statusText = formatCompletedStatus(context, download, quality);
                break;

            case Download.STATE_FAILED:
                statusText = formatFailedStatus(context, download);
                break;

            case Download.STATE_STOPPED:
                statusText = context.getString(R.string.download_paused);
                break;

            case Download.STATE_REMOVING:
                statusText = context.getString(R.string.download_removing);
                break;
        }

        newHolder.statusView.setText(statusText);
        TextView statusView = newHolder.statusView;
        // The colour is set in both branches because a recycled view keeps the colour from its
        // previous item.
        if (download.state == Download.STATE_FAILED) {
            statusView.setTextColor(ContextCompat.getColor(context, R.color.rating_negative));
        } else {
            statusView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        }

        // Show/hide progress bar for active downloads
        int visibility = isActive ? View.VISIBLE : View.GONE;
        newHolder.progressBar.setVisibility(visibility);

        if (isActive) {
            float progress = download.getPercentDownloaded();
            // C.PERCENTAGE_UNSET means the total is unknown, so the bar runs indeterminate and no
            // stale progress value is shown.
            boolean indeterminate = progress == C.PERCENTAGE_UNSET;
            newHolder.progressBar.setIndeterminate(indeterminate);

            if (!indeterminate) {
                newHolder.progressBar.setProgress(Math.round(progress));
            }
        }

        // The action button is wired in every state; actionListener decides what it does.
        DownloadActionListener clickListener = new DownloadActionListener(actionListener, download, 0);
        newHolder.actionButton.setOnClickListener(clickListener);

        boolean openItem = download.state == Download.STATE_COMPLETED;
        DownloadActionListener openClickListener = openItem
                ? new DownloadActionListener(openListener, download, 1)
                : null;
        // A null listener clears one left by a recycled completed row; the clickable, focusable
        // and background settings below are reset the same way in every state.
        newHolder.itemView.setOnClickListener(openClickListener);
        newHolder.itemView.setClickable(openItem);
        newHolder.itemView.setFocusable(openItem);
        newHolder.itemView.setFocusableInTouchMode(false);
        // D-pad right from the row moves to its action button, and left from the button moves to
        // the view with the primary_navigation_fragment id.
        newHolder.itemView.setNextFocusRightId(R.id.button_action);
        newHolder.actionButton.setNextFocusLeftId(R.id.primary_navigation_fragment);
        // 0 removes any background left by a recycled row.
        newHolder.itemView.setBackgroundResource(openItem
                ? getThemeResId(context, android.R.attr.selectableItemBackground)
                : 0);
    }

    /**
     * Resolves a theme attribute to a resource id and follows references; if the attribute is
     * unresolved, resourceId stays 0, which gives no background.
     */
    private int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * Builds the text for a running download: the percent, or an indeterminate line, with size and
     * optional quality, then speed and remaining time when speedBps is positive.
     */
    private String formatDownloadStatus(Context context, Download download, String quality, long speedBps) {
        float percent = download.getPercentDownloaded();
        boolean indeterminate = percent == C.PERCENTAGE_UNSET;
        int percentInt = indeterminate ? 0 : Math.round(percent);

        String sizeText = Formatter.formatFileSize(context, download.getBytesDownloaded());
        if (!TextUtils.isEmpty(quality)) {
            sizeText = context.getString(R.string.download_size_with_quality, sizeText, quality);
        }

        String mainLine = indeterminate
                ? context.getString(R.string.download_progress_indeterminate, sizeText)
                : context.getString(R.string.download_progress, percentInt, sizeText);
        StringBuilder statusBuilder = new StringBuilder(mainLine);

        // Speed and ETA are left out when the tracker reports 0 or less, which also keeps the
        // division below from dividing by zero.
        if (speedBps > 0) {
            statusBuilder.append(" • ");
            statusBuilder.append(context.getString(
                    R.string.download_speed,
                    Formatter.formatFileSize(context, speedBps)
            ));

            // Calculate ETA
            if (!indeterminate && percentInt > 0) {
                long downloaded = download.getBytesDownloaded();
                double remainingPercent = 100.0 - percentInt;
                // The remaining byte count, found by scaling downloaded bytes by remaining over
                // completed percent: 100 MB at 25% gives 75*100/25 = 300 MB.
                long estimatedTotal = (long) (remainingPercent * downloaded / percentInt);
                if (estimatedTotal > 0) {
                    // At 10 MB per second, 300 MB remaining gives 30 seconds; integer division
                    // rounds down.
                    long etaSeconds = estimatedTotal / speedBps;
                    statusBuilder.append("\n");
                    statusBuilder.append(context.getString(R.string.download_eta, h1.i(etaSeconds)));
                }
            }
        }

        return statusBuilder.toString();
    }

    /**
     * Builds the completed text: final size with quality, then the average speed over the whole
     * download, then how far playback has reached.
     */
    private String formatCompletedStatus(Context context, Download download, String quality) {
        long size = download.contentLength;
        // contentLength is C.LENGTH_UNSET when the total was never known, so the downloaded byte
        // count is used in its place.
        if (size == C.LENGTH_UNSET) size = download.getBytesDownloaded();
        String downloadedText = Formatter.formatFileSize(context, size);
        if (!TextUtils.isEmpty(quality)) {
            downloadedText = context.getString(R.string.download_size_with_quality, downloadedText, quality);
        }

        String size2 = context.getString(R.string.download_complete_size, downloadedText);
        StringBuilder statusBuilder = new StringBuilder(size2);

        long downloadDurationMs = download.updateTimeMs - download.startTimeMs;
        long downloadedBytes = download.getBytesDownloaded();
        if (downloadDurationMs > 0 && downloadedBytes > 0) {
            // Under one second would divide to 0, so at least 1 is used: 800 ms becomes 1 s. 600
            // MB over 120000 ms averages 5 MB per second.
            long durationSeconds = Math.max(1, downloadDurationMs / 1000);
            long averageSpeed = downloadedBytes / durationSeconds;
            statusBuilder.append("\n");
            statusBuilder.append(context.getString(
                    R.string.download_average_speed,
                    h1.i(durationSeconds),
                    Formatter.formatFileSize(context, averageSpeed)
            ));
        }

        String mediaId = download.request.id;
        float progress = getDownloadProgress(context, mediaId);
        // Shown only when both a duration and a position are saved for this id.
        if (progress > 0) {
            long positionMs = AppUtils.getSavedPosition(context, download.request.id);
            long minutes = positionMs / 60_000;
            // A ratio of 0.426 becomes 43 percent; minutes are truncated, so 2590000 ms shows as
            // 43.
            int percent = Math.round(progress * 100);
            statusBuilder.append("\n");
            statusBuilder.append(context.getString(R.string.download_playback_progress, minutes, percent));
        }

        return statusBuilder.toString();
    }

    /**
     * Returns the watched fraction from the duration stored under "<id>_dur" in
     * "playback_positions" and the position from AppUtils. It is 0 for a null or empty id or a
     * non-positive duration, and capped at 1 when the position passes the duration.
     */
    private float getDownloadProgress(@NonNull Context context, @Nullable String id) {
        if (id == null || id.isEmpty()) {
            return 0f;
        }

        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("playback_positions", Context.MODE_PRIVATE);
        long duration = preferences.getLong(id + "_dur", 0);
        if (duration <= 0) {
            return 0f;
        }

        long position = AppUtils.getSavedPosition(context, id);
        return Math.min(1f, (float) position / duration);
    }

    private String formatFailedStatus(Context context, Download download) {
        // Reasons are looked up in App.cacheMap by request id; without one the generic failure
        // text is used.
        String reason = App.cacheMap.get(download.request.id);
        if (TextUtils.isEmpty(reason)) {
            return context.getString(R.string.download_failed);
        } else {
            return context.getString(R.string.download_failed_with_reason, reason);
        }
    }
}
