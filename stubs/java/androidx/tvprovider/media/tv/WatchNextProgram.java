// Stand-in for androidx.tvprovider.media.tv.WatchNextProgram (androidx tvprovider is not served):
// a Watch Next row as ContentValues for the TV provider, with the members the app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class WatchNextProgram {

    /**
     * Lists fewer columns than androidx's WatchNextProgram.PROJECTION, so a query made with it
     * leaves the other fields of fromCursor results unset.
     */
    public static final String[] PROJECTION = {
            "_id", "type", "watch_next_type", "last_playback_position_millis", "duration_millis",
            "last_engagement_time_utc_millis", "title", "short_description", "intent_uri", "content_id",
            "internal_provider_id", "poster_art_uri", "poster_art_aspect_ratio", "thumbnail_uri",
            "thumbnail_aspect_ratio", "season_display_number", "episode_display_number", "episode_title"
    };

    private final ContentValues values;

    private WatchNextProgram(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong("_id");
        return id == null ? -1 : id;
    }

    public String getContentId() {
        return values.getAsString("content_id");
    }

    public String getInternalProviderId() {
        return values.getAsString("internal_provider_id");
    }

    public long getLastEngagementTimeUtcMillis() {
        Long time = values.getAsLong(TvContractCompat.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS);
        return time == null ? -1 : time;
    }

    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove("_id");
        return copy;
    }

    public static WatchNextProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.isNull(i)) continue;
            String column = cursor.getColumnName(i);
            // Any column that is not an integer is read with getString, whereas androidx's
            // fromCursor reads each known column with the getter for its type.
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) values.put(column, cursor.getLong(i));
            else values.put(column, cursor.getString(i));
        }
        return new WatchNextProgram(values);
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(WatchNextProgram program) {
            values = new ContentValues(program.values);
        }

        public Builder setType(int type) {
            values.put("type", type);
            return this;
        }

        public Builder setWatchNextType(int watchNextType) {
            values.put(TvContractCompat.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, watchNextType);
            return this;
        }

        public Builder setLastPlaybackPositionMillis(int position) {
            values.put("last_playback_position_millis", position);
            return this;
        }

        public Builder setDurationMillis(int duration) {
            values.put("duration_millis", duration);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long time) {
            values.put(TvContractCompat.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, time);
            return this;
        }

        public Builder setTitle(String title) {
            values.put("title", title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put("short_description", description);
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            values.put("intent_uri", uri == null ? null : uri.toString());
            return this;
        }

        public Builder setContentId(String contentId) {
            values.put("content_id", contentId);
            return this;
        }

        public Builder setInternalProviderId(String id) {
            values.put("internal_provider_id", id);
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            values.put("poster_art_uri", uri == null ? null : uri.toString());
            return this;
        }

        public Builder setPosterArtAspectRatio(int ratio) {
            values.put("poster_art_aspect_ratio", ratio);
            return this;
        }

        public Builder setThumbnailUri(Uri uri) {
            values.put("thumbnail_uri", uri == null ? null : uri.toString());
            return this;
        }

        public Builder setThumbnailAspectRatio(int ratio) {
            values.put("thumbnail_aspect_ratio", ratio);
            return this;
        }

        public Builder setSeasonNumber(int number) {
            values.put("season_display_number", String.valueOf(number));
            return this;
        }

        public Builder setEpisodeNumber(int number) {
            values.put("episode_display_number", String.valueOf(number));
            return this;
        }

        public Builder setEpisodeTitle(String title) {
            values.put("episode_title", title);
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}
