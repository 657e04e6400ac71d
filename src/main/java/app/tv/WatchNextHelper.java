/*
 * Keeps the app's entries in the Android TV Watch Next row up to date and reads them back.
 * updateWatchNext runs after playback: it drops trailers, records a last-watched time in the
 * "last_watched" preferences, then either queues a WatchNextUpdater or, when the content is almost
 * finished, queues a DispatchRunnable through scheduleWatchNextRefresh. Both go to the one shared
 * EXECUTOR, so queued tasks run one at a time in submission order. findWatchNextPrograms and
 * loadLastEngagementTimes match provider rows back to media items through the decimal item id
 * stored in the internal provider id or content id column.
 */
package app.tv;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.listeners.DispatchRunnable;
import timber.log.Timber;
import app.util.AppUtils;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlayerSettings;

public abstract class WatchNextHelper {

    /**
     * With a single worker thread, two tasks queued here never overlap, so one task's
     * find-then-insert for an item cannot interleave with another's.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Returns every Watch Next row whose internal provider id or content id equals the decimal
     * item id, newest engagement first, so index 0 is the most recent; on an exception it returns
     * whatever was collected before the failure, possibly nothing.
     */
    @NonNull
    public static ArrayList<WatchNextProgram> findWatchNextPrograms(
            @NonNull Context context,
            int mediaItemId
    ) {
        ArrayList<WatchNextProgram> programs = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    TvContractCompat.WatchNextPrograms.CONTENT_URI,
                    WatchNextProgram.PROJECTION,
                    null,
                    null,
                    TvContractCompat.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS + " DESC"
            );

            // An empty result leaves moveToFirst false and the loop body never runs.
            if (cursor != null && cursor.moveToFirst()) do {
                WatchNextProgram program = WatchNextProgram.fromCursor(cursor);
                String sid = String.valueOf(mediaItemId);
                if (sid.equals(program.getInternalProviderId()) || sid.equals(program.getContentId())) {
                    programs.add(program);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Timber.e("watch next %s", mediaItemId);
        } finally {
            if (cursor != null) cursor.close();
        }

        return programs;
    }

    @NonNull
    public static HashMap<Integer, Long> loadLastEngagementTimes(@Nullable Context context) {
        HashMap<Integer, Long> map = new HashMap<>();
        if (context == null || !AppUtils.isTelevision(context) || !AppUtils.isApi26OrHigher()) return map;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    TvContractCompat.WatchNextPrograms.CONTENT_URI,
                    WatchNextProgram.PROJECTION,
                    null,
                    null,
                    null
            );

            // A fresh cursor sits before the first row, so moveToNext also visits row one.
            while (cursor != null && cursor.moveToNext()) {
                WatchNextProgram program = WatchNextProgram.fromCursor(cursor);
                // The internal provider id is preferred; the content id is used only when it is
                // empty.
                String internalId = !TextUtils.isEmpty(program.getInternalProviderId())
                        ? program.getInternalProviderId()
                        : program.getContentId();
                try {
                    // Ids that are not integers are skipped; no sort order was requested, so for
                    // duplicate ids the row returned last by the provider wins.
                    map.put(Integer.parseInt(internalId), program.getLastEngagementTimeUtcMillis());
                } catch (NumberFormatException ignored) {}
            }
        } catch (Exception e) {
            Timber.e("watch next");
        } finally {
            if (cursor != null) cursor.close();
        }

        return map;
    }

    public static void scheduleWatchNextRefresh(@Nullable Context context, int mediaItemId) {
        if (context == null || !AppUtils.isTelevision(context) || !AppUtils.isApi26OrHigher() || mediaItemId <= 0) {
            return;
        }
        // Only the application context is handed to the queued task, which can run after the
        // caller's activity is gone.
        final Context appContext = context.getApplicationContext();

        EXECUTOR.execute(new DispatchRunnable(appContext, mediaItemId, 9));
    }

    public static void updateWatchNext(
            @Nullable Activity activity,
            @NonNull MediaItem3 item,
            @Nullable PlayerSettings video,
            @Nullable MediaEntry episode,
            long positionMillis,
            long durationMillis
    ) {
        // Nothing is recorded without an activity or for item ids of zero or below.
        if (activity == null || item.getId() <= 0) return;
        // do not put trailers in watch next section
        boolean trailerTest = video != null && (video.isRememberPosition()
                || !TextUtils.isEmpty(video.getAudioTrack())
                && video.getAudioTrack().toLowerCase(Locale.ROOT).contains("трейлер")
                || !TextUtils.isEmpty(video.getPlayerPackage())
                && video.getPlayerPackage().toLowerCase(Locale.ROOT).contains("трейлер"));
        // An episode counts as a trailer when pinned, when its title contains the marker text, or
        // when its URL has a /trailers/ or /trailer/ path; since && binds tighter than ||, each
        // emptiness check guards only its own contains test.
        boolean trailerEpisode = episode != null && (episode.getPinned()
                || !TextUtils.isEmpty(episode.getTitle())
                && episode.getTitle().toLowerCase(Locale.ROOT).contains("трейлер")
                || !TextUtils.isEmpty(episode.getUrl())
                && (episode.getUrl().contains("/trailers/") || episode.getUrl().contains("/trailer/")));
        // Returning here also skips the last-watched timestamp below.
        if (trailerTest || trailerEpisode) return;
        // add last watch time
        int itemId = item.getId();
        // Written before the TV check, so the timestamp, keyed by item id, is kept on every device
        // type.
        if (itemId > 0) {
            activity.getApplicationContext().getSharedPreferences("last_watched", Context.MODE_PRIVATE)
                    .edit()
                    .putLong(String.valueOf(itemId), System.currentTimeMillis())
                    .apply();
        }
        // update watch next section
        if (!AppUtils.isTelevision(activity) || !AppUtils.isApi26OrHigher()) return;
        if (durationMillis > 0) {
            // For an hour-long item (3,600,000 ms) the 30-second rule fires from 3,570,000 ms and
            // the 95% rule from 3,420,000 ms, so 3,420,000 ms already counts as finished.
            if (positionMillis >= durationMillis - 30000
                    || (double) positionMillis / durationMillis >= 0.95) {
                // A finished item gets a refresh task instead of a continue-watching row.
                scheduleWatchNextRefresh(activity, item.getId());
                return;
            }
            // Positions under 10 seconds are ignored; when the duration is zero or negative both
            // checks are skipped and any position goes to the updater.
            if (positionMillis < 10000) return;
        }
        final Context appContext = activity.getApplicationContext();

        EXECUTOR.execute(new WatchNextUpdater(
                appContext, item, video, episode, positionMillis, durationMillis
        ));
    }
}
