// Stand-in for androidx.tvprovider.media.tv.TvContractCompat (androidx tvprovider is not served):
// the members the app calls, over the platform's android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {}

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String _ID = "_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_APP_LINK_INTENT_URI = "app_link_intent_uri";
        public static final String COLUMN_BROWSABLE = "browsable";
        public static final String TYPE_PREVIEW = "TYPE_PREVIEW";

        private Channels() {}
    }

    public static final class PreviewProgramColumns {
        public static final int TYPE_MOVIE = 0;
        public static final int TYPE_TV_EPISODE = 3;
        public static final int ASPECT_RATIO_16_9 = 0;
        public static final int ASPECT_RATIO_MOVIE_POSTER = 5;

        private PreviewProgramColumns() {}
    }

    public static final class WatchNextPrograms {
        /**
         * This and buildPreviewProgramsUriForChannel use platform TvContract members that exist
         * only from API 26, whereas androidx builds the same URIs itself.
         */
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final String COLUMN_WATCH_NEXT_TYPE = "watch_next_type";
        public static final String COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS = "last_engagement_time_utc_millis";
        public static final int WATCH_NEXT_TYPE_CONTINUE = 0;

        private WatchNextPrograms() {}
    }

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    public static Uri buildChannelLogoUri(long channelId) {
        return TvContract.buildChannelLogoUri(channelId);
    }

    public static Uri buildPreviewProgramsUriForChannel(long channelId) {
        return TvContract.buildPreviewProgramsUriForChannel(channelId);
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return TvContract.buildWatchNextProgramUri(watchNextProgramId);
    }

    public static void requestChannelBrowsable(Context context, long channelId) {
        // Calls the platform method directly, and that method exists only from API 26, whereas
        // androidx's version does nothing below that level.
        TvContract.requestChannelBrowsable(context, channelId);
    }
}
