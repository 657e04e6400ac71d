/*
 * Publishes and maintains the app's preview channel on the Android TV home screen through the TV
 * provider. Channels are matched by display name: findChannelId is the lookup that
 * createOrUpdateChannel and deleteChannel both start from, and -1 means "no channel" across all
 * these methods. A new channel is inserted as TYPE_PREVIEW and then gets a logo, which
 * getDrawableBitmap renders from a drawable resource and updateChannelLogo stores under the
 * channel id before notifying observers. requestBrowsable asks the system to show the channel only
 * when it is not already browsable and the user has not declined before.
 */
package app.tv;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;

import channels.ChannelInfo;
import executor.ExecutorPools;
import timber.log.Timber;
import watch.kino.App;
import watch.kino.R;

public abstract class ChannelUtils {

    /**
     * Columns read while scanning channels; Channel.fromCursor fills only what is present, so
     * findChannelId needs the id and display name to be in this list.
     */
    public static final String[] PROJECTION = { 
            TvContractCompat.Channels._ID, 
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME, 
            TvContractCompat.Channels.COLUMN_BROWSABLE 
    };

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one, otherwise rasterises the drawable onto
     * a new ARGB_8888 canvas; non-positive ids and any loading or drawing failure give null.
     */
    @Nullable
    public static Bitmap getDrawableBitmap(@NonNull Context context, int id) {
        if (id <= 0) return null;
        try {
            Drawable drawable = ContextCompat.getDrawable(context, id);
            if (drawable == null) return null;
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) return bitmap;
            }
            // Vector and shape drawables can report -1 here, and createBitmap rejects non-positive
            // sizes, so 300 is used instead: an intrinsic size of -1 by 200 gives a 300x200
            // bitmap.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 300;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 300;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's bounds start empty, so without this call draw would paint nothing into
            // the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            Timber.e("tv channel %s", id);
        }
        return null;
    }

    /**
     * Returns the id of the channel named channelInfo.name, refreshing its logo when it already
     * exists, or inserts a new preview channel; -1 when the insert returns no URI.
     */
    public static long createOrUpdateChannel(@NonNull App app, @NonNull ChannelInfo channelInfo) {
        long channelId = findChannelId(app, channelInfo.name);
        if (channelId != -1) {
            Timber.v("tv channel");
            updateChannelLogo(app, channelId, channelInfo.logoResId);
            return channelId;
        }

        Uri appLinkIntentUri = Uri.parse(channelInfo.appLinkUri);
        Channel.Builder builder = new Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(channelInfo.name)
                .setDescription(channelInfo.description)
                .setAppLinkIntentUri(appLinkIntentUri);
        Timber.v("tv channel %s", channelInfo.name);

        Uri channelUri = app.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI,
                builder.build().toContentValues());
        Timber.v("tv channel %s", channelUri);

        // parseId takes the last path segment of the new row's URI, so a URI ending in /42 gives
        // 42.
        channelId = channelUri != null ? ContentUris.parseId(channelUri) : -1;
        Timber.v("tv channel %s", channelId);

        // The logo is stored only once a row exists, because it is keyed by the channel id.
        if (channelId != -1) updateChannelLogo(app, channelId, channelInfo.logoResId);
        return channelId;
    }

    /**
     * Walks every channel row visible to the app and returns the first whose display name equals
     * name exactly; an empty name, a null cursor or no match give -1, and with duplicate names the
     * earliest row in cursor order wins.
     */
    public static long findChannelId(@NonNull Context context, @NonNull String name) {
        if (TextUtils.isEmpty(name)) return -1;
        Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, PROJECTION,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) do {
                    Channel channel = Channel.fromCursor(cursor);
                    if (name.equals(channel.getDisplayName())) {
                        return channel.getId();
                    }
                } while (cursor.moveToNext());
            } finally {
                // Runs on the early return from inside the loop as well, so the cursor is closed
                // on every path.
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * True only when the channel row exists and its browsable column is exactly 1; a null cursor,
     * a missing row or any exception all read as not browsable.
     */
    public static boolean isChannelBrowsable(@NonNull Context context, long channelId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    TvContractCompat.buildChannelUri(channelId),
                    new String[]{TvContractCompat.Channels.COLUMN_BROWSABLE},
                    null,
                    null,
                    null
            );

            return cursor != null && cursor.moveToFirst() && cursor.getLong(0) == 1;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * The channel's preview programs are deleted before the channel row; a failure in either call
     * is logged and swallowed, so provider errors never reach the caller.
     */
    public static void deleteChannel(@NonNull App app, @NonNull ChannelInfo channelInfo) {
        long channelId = findChannelId(app, channelInfo.name);
        if (channelId == -1) return;

        try {
            app.getContentResolver().delete(TvContractCompat.buildPreviewProgramsUriForChannel(channelId), null, null);
            app.getContentResolver().delete(TvContractCompat.buildChannelUri(channelId), null, null);
            Timber.v("tv channel %s %s", channelId, channelInfo.name);
        } catch (Exception e) {
            Timber.e("tv channel %s", channelId);
        }
    }

    public static void requestBrowsable(@NonNull App app, long channelId) {
        if (channelId == -1) return;
        // Skips the system prompt when the channel is already shown on the home screen.
        if (isChannelBrowsable(app, channelId)) return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Only read here; once this preference is true the request is never made again.
        if (sharedPreferences.getBoolean("channel_request_declined", false)) return;

        try {
            TvContractCompat.requestChannelBrowsable(app, channelId);
            Timber.v("tv channel %s", channelId);
        } catch (Exception e) {
            Timber.e("tv channel %s", channelId);
        }
    }

    // On the main thread the runnable is handed to ExecutorPools; elsewhere it runs directly.
    public static void runOnMainThread(@NonNull Runnable runnable) {
        // myLooper is null on threads without a looper, so those threads take the direct-run
        // branch as well.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ExecutorPools.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Ids of zero or below are ignored, and a non-positive logo falls back to the default poster
     * drawable.
     */
    public static void updateChannelLogo(@NonNull Context context, long channelId, int logo) {
        if (channelId <= 0) return;
        try {
            Bitmap bitmap = getDrawableBitmap(context, logo > 0 ? logo : R.drawable.default_poster);
            if (bitmap != null) {
                boolean updated = ChannelLogoUtils.storeChannelLogo(context, channelId, bitmap);
                Timber.v("tv channel %s %s", channelId, updated);
                // Observers of both the channel and its logo URIs are notified even when
                // storeChannelLogo reports false.
                context.getContentResolver().notifyChange(TvContractCompat.buildChannelUri(channelId), null);
                context.getContentResolver().notifyChange(TvContractCompat.buildChannelLogoUri(channelId), null);
            }
        } catch (Exception e) {
            Timber.e("tv channel %s", channelId);
        }
    }
}
