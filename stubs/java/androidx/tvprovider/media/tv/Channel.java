// Stand-in for androidx.tvprovider.media.tv.Channel (androidx tvprovider is not served): a channel
// row as ContentValues for the TV provider, with the members the app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class Channel {

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContractCompat.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getDisplayName() {
        return values.getAsString(TvContractCompat.Channels.COLUMN_DISPLAY_NAME);
    }

    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContractCompat.Channels._ID);
        return copy;
    }

    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.isNull(i)) continue;
            String column = cursor.getColumnName(i);
            // Every non-integer column is read with getString, so float and blob columns are not
            // kept by type, whereas androidx's fromCursor reads each known column with a getter of
            // its own type.
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) values.put(column, cursor.getLong(i));
            else values.put(column, cursor.getString(i));
        }
        return new Channel(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContractCompat.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContractCompat.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContractCompat.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContractCompat.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
