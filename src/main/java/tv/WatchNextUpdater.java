/*
 * Replaces every preview program of one TV home-screen channel with one movie-type row per item,
 * through the TvContract content provider. One delete clears the channel's whole program set, then
 * one insert follows per usable item. As a result, the channel ends up holding exactly the items
 * that have an id.
 */
package tv;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;

import java.util.List;

import watch.kino.activity.InfoActivity;
import watch.kino.model.MediaItem3;

/**
 * Keeps the preview programs of one home-screen channel equal to the items the API lists for it.
 */
public final class WatchNextUpdater {

    public static void syncPrograms(Context context, List<MediaItem3> items, long channelId) {
        ContentResolver resolver = context.getContentResolver();
        // Clearing first means no earlier program survives, and an empty list leaves the channel
        // with no programs at all.
        resolver.delete(TvContract.buildPreviewProgramsUriForChannel(channelId), null, null);
        for (MediaItem3 item : items) {
            // Items without an id are skipped, because both the provider id and the launch intent
            // need it.
            if (item.getId() == null) continue;
            ContentValues values = new ContentValues();
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_MOVIE);
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, item.getTitle());
            values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, String.valueOf(item.getId()));
            if (item.getPosters() != null) {
                values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, item.getPosters().getMediumUrl());
            }
            // The launch intent opens InfoActivity with the id as an int extra, and is stored as
            // an intent: URI string so the launcher can rebuild it.
            Intent open = new Intent(context, InfoActivity.class).putExtra("video_id", item.getId().intValue());
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, open.toUri(Intent.URI_INTENT_SCHEME));
            resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, values);
        }
    }
}
