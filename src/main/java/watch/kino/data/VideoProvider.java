/*
 * Content provider that answers search-suggestion queries. `query` returns a `MatrixCursor` with
 * the suggestion columns. It fills the cursor only when the trimmed search text has at least three
 * characters, using a blocking API search. onCreate caches the content resolver, the
 * `proxy_images` preference and the mobile base URL that query uses to rewrite poster hosts. The
 * other content operations either throw, return the given uri, or return its string form.
 */
package watch.kino.data;

import app.logging.DebugLog;

import app.network.ApiProvider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.media3.common.util.Log;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.util.PlaybackUtils;

import watch.kino.App;
import watch.kino.api.ApiInterface;
import watch.kino.model.ListResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackSession;
import watch.kino.model.StringPair;

public class VideoProvider extends ContentProvider {
    /**
     * The order must match the values in each row `query` adds: 17 columns, from the id first to
     * the intent data id last.
     */
    public final String[] suggestionColumns = new String[]{"_id", "suggest_text_1", "suggest_text_2", "suggest_result_card_image", "suggest_content_type", "suggest_is_live", "suggest_video_width", "suggest_video_height", "suggest_audio_channel_config", "suggest_purchase_price", "suggest_rental_price", "suggest_rating_style", "suggest_rating_score", "suggest_production_year", "suggest_duration", "suggest_intent_action", "suggest_intent_data_id"};
    public ContentResolver resolver;
    public String imageBaseUrl;
    /**
     * Read once in onCreate, so a later preference change is not seen by this instance.
     */
    public boolean proxyImages;

    static {
        UriMatcher matcher = new UriMatcher(-1);
        matcher.addURI("watch.kino", "video", 1);
        matcher.addURI("watch.kino", "video/*", 2);
        matcher.addURI("watch.kino", "search_suggest_query", 3);
        matcher.addURI("watch.kino", "search_suggest_query/*", 3);
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final String getType(Uri uri) {
        DebugLog.logError(uri);
        return uri.toString();
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        this.resolver = context.getContentResolver();
        DebugLog.logVerbose();
        final PlaybackSession appRepository = App.getRepository(context);

        appRepository.getTitle();
        new Date(appRepository.getPosition()).toString();
        DebugLog.logVerbose();

        // True only when the preference is exactly "yes"; a missing value defaults to "no", which
        // gives false.
        this.proxyImages = PreferenceManager.getDefaultSharedPreferences(context).getString("proxy_images", "no").equals("yes");
        this.imageBaseUrl = PlaybackUtils.getMobileBaseUrl();
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String searchQuery = "";
        // The search text comes from the first selection argument, not the uri. Without arguments
        // it stays empty and the cursor is returned with no rows.
        if (selectionArgs != null && selectionArgs.length > 0) {
            searchQuery = selectionArgs[0];
        }
        Objects.toString(uri);
        DebugLog.logVerbose();
        MatrixCursor matrixCursor = new MatrixCursor(this.suggestionColumns);
        try {
            // For example, "  ab " trims to 2 characters and triggers no request, while "abc" is
            // searched.
            if (!searchQuery.isEmpty() && searchQuery.trim().length() >= 3) {
                List<MediaItem3> items = new ArrayList<>();
                try {
                    Context context = getContext();
                    App instance = App.instance;
                    ApiInterface apiInterface;
                    // Lazily create the shared API client
                    synchronized (App.class) {
                        if (App.apiService == null) {
                            Log.d("App", "Create API + context");
                            App.apiService = ApiProvider.create(context, App.getRepository(context));
                        }
                        apiInterface = App.apiService;
                    }
                    // `execute()` runs the request synchronously, so the querying thread blocks
                    // until the response or a failure.
                    ListResponse body = (ListResponse) apiInterface.searchItems(searchQuery.trim(), "title", 200).execute().body();
                    if (body != null) {
                        items = body.getItems();
                    }
                } catch (Exception e) {
                    // Network or parsing failures only get logged; the item list stays empty and
                    // an empty cursor is returned instead of an error.
                    DebugLog.logError(e.getLocalizedMessage());
                }
                // Each result adds two rows with the same `_id`, one per title part from
                // `splitTitleParts`. For example, 10 results produce 20 rows.
                for (MediaItem3 media : items) {
                    Integer year = media.getYear();
                    StringPair titles = PlaybackUtils.splitTitleParts(media);

                    media.getTitle();
                    DebugLog.logVerbose();

                    String posterUrl = media.getPosters().getMediumUrl();
                    if (this.proxyImages) {
                        // With proxying on, the poster URL's host is swapped for the mobile base
                        // URL.
                        posterUrl = PlaybackUtils.replaceHost(posterUrl, this.imageBaseUrl);
                    }
                    // The duration value is multiplied by 1000 and stored as a Double: 5400
                    // becomes 5400000.0.
                    matrixCursor.addRow(new Object[]{media.getId(), titles.first, media.getPlot(), posterUrl, "video/mp4", false, 1280, 720, "2.0", "$19.99", "$9.99", 5, Float.valueOf(4.05f), year, Double.valueOf(media.getDuration().getValue().doubleValue() * 1000.0d), "GLOBALSEARCH", media.getId()});
                    matrixCursor.addRow(new Object[]{media.getId(), titles.second, media.getPlot(), posterUrl, "video/mp4", false, 1280, 720, "2.0", "$19.99", "$9.99", 5, Float.valueOf(4.05f), year, Double.valueOf(media.getDuration().getValue().doubleValue() * 1000.0d), "GLOBALSEARCH", media.getId()});
                }
            }
        } catch (Exception e2) {
            // Catches any failure while building rows, for example a missing poster or duration.
            // Rows added before the failure stay in the cursor.
            DebugLog.logError(e2.getLocalizedMessage());
        }
        // Registers the cursor to be notified through the resolver when content at this uri
        // changes.
        matrixCursor.setNotificationUri(this.resolver, uri);
        return matrixCursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
