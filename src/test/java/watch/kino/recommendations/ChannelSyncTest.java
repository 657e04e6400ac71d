/*
 * Registers an in-memory TV provider under TvContract's authority and puts the device in
 * television mode. It then drives the channel bootstrap two ways, through the INITIALIZE_PROGRAMS
 * receiver and through SyncChannelJobService, and checks the published channel names and their
 * order. A SyncProgramsJobService run for the first stored channel must then write preview
 * programs taken from the server. Background work is waited for by polling, while the main looper
 * is idled between polls.
 */
package watch.kino.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.app.job.JobParameters;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.store.ChannelStore;
import executor.ExecutorPools;
import watch.kino.App;
import watch.kino.R;
import watch.kino.start.Host;

/** The TV bootstrap (INITIALIZE_PROGRAMS, the channel job) puts the app's channels in the TV provider; the programs job fills one from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.recommendations.channelsync_sandbox")
public class ChannelSyncTest {

    /** The TV provider the system has; Robolectric has none. Rows by table, each with its _id. */
    public static class TvProvider extends ContentProvider {
        /**
         * One list holds every table. Each row carries its table name under "table" and a
         * generated "_id", so query, delete and column can filter on them.
         */
        final List<ContentValues> rows = new ArrayList<>();
        private long lastId;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Updates are accepted and ignored; no row changes.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /** By table, then by the id at the end of the path or the "channel" parameter, as the URIs of TvContract give them. */
        @Override public synchronized int delete(Uri uri, String s, String[] a) {
            // The table is the first path segment, matching how insert labels rows.
            String table = uri.getPathSegments().get(0), channel = uri.getQueryParameter("channel");
            // For a URI with only the table segment, id stays null and the delete covers the whole
            // table, further limited by the channel parameter if one is given.
            String id = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
            int before = rows.size();
            // A row goes only when it is in the table and matches every filter that was given;
            // absent filters match everything.
            rows.removeIf(row -> row.getAsString("table").equals(table) && (id == null || id.equals(row.getAsString("_id")))
                    && (channel == null || channel.equals(row.getAsString("channel_id"))));
            // The returned count is the number of rows removed, e.g. 3 rows before and 1 after
            // gives 2.
            return before - rows.size();
        }

        @Override public synchronized Uri insert(Uri uri, ContentValues values) {
            // The caller's values are copied, so changes the caller makes after the insert do not
            // reach the stored row.
            ContentValues row = new ContentValues(values);
            // Ids start at 1 and are shared across tables. The returned URI ends with the new id,
            // which delete can later match against the last path segment.
            row.put("_id", ++lastId);
            row.put("table", uri.getPathSegments().get(0));
            rows.add(row);
            return ContentUris.withAppendedId(uri, lastId);
        }

        /**
         * Selection, arguments and sort order are ignored: every row of the table is returned, in
         * insertion order.
         */
        @Override public synchronized Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (!row.getAsString("table").equals(uri.getPathSegments().get(0))) continue;
                Object[] values = new Object[projection.length];
                // Columns a row lacks come back as null.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * One column's values for every row of a table, in insertion order, so tests can compare
         * against an ordered list.
         */
        public synchronized List<String> column(String table, String column) {
            List<String> out = new ArrayList<>();
            for (ContentValues row : rows) if (row.getAsString("table").equals(table)) out.add(row.getAsString(column));
            return out;
        }
    }

    /**
     * The expected order of the published channels: bookmarks, continue watching, then new.
     */
    private static List<String> channelNames(Context c) {
        return List.of(c.getString(R.string.tv_channel_bookmarks_name), c.getString(R.string.tv_channel_continue_name), c.getString(R.string.tv_channel_new_name));
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, running queued main-thread work after each
     * sleep. It returns quietly on timeout, so the assertion that follows reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TvProvider tvProvider(App app) {
        // Television mode is set before the provider is registered, so the sync sees a TV from the
        // start.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Registering under TvContract.AUTHORITY sends the app's TvContract calls to the in-memory
        // provider.
        return Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
    }

    /** The system's INITIALIZE_PROGRAMS broadcast on a TV starts the channel bootstrap. */
    @Test
    public void initializeProgramsPublishesTheChannels() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        TvProvider tv = tvProvider(app);
        new InitializeChannelsReceiver().onReceive(app, new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS));
        // Three stored channels alone are not enough, because provider writes may still be running
        // on the I/O pool, so the wait also needs that pool idle.
        waitFor(() -> ChannelStore.loadChannels(app).size() == 3 && ExecutorPools.ioPool.pool.getActiveCount() == 0);
        assertEquals(channelNames(app), tv.column("channel", TvContract.Channels.COLUMN_DISPLAY_NAME));
    }

    @Test
    public void channelJobPublishesTheChannelsAndProgramsJobTheirPrograms() throws Exception {
        // The programs job below reads the bookmark folders from the server, which needs a
        // signed-in app.
        Host.signIn();
        App app = (App) RuntimeEnvironment.getApplication();
        TvProvider tv = tvProvider(app);
        SyncChannelJobService channelJob = Robolectric.setupService(SyncChannelJobService.class);
        // The job is started without parameters; completion is read from the shadow's job-finished
        // flag.
        channelJob.onStartJob(null);
        waitFor(() -> shadowOf(channelJob).getIsJobFinished());
        assertEquals(channelNames(app), tv.column("channel", TvContract.Channels.COLUMN_DISPLAY_NAME));

        // The first stored channel is taken to be the bookmarks one, matching the order in
        // channelNames.
        long channelId = ChannelStore.loadChannels(app).get(0).channelId;
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(TvContract.EXTRA_CHANNEL_ID, channelId);
        SyncProgramsJobService programsJob = Robolectric.setupService(SyncProgramsJobService.class);
        // The channel id goes in the extras under TvContract.EXTRA_CHANNEL_ID; 2 is the job id.
        programsJob.onStartJob(new JobParameters(null, null, 2, extras, null, null, 0, false, false, false, null, null, null));
        waitFor(() -> shadowOf(programsJob).getIsJobFinished());
        // The bookmarks channel: the items of the server's bookmark folders (other tests may have added some).
        assertTrue(tv.column("preview_program", TvContract.PreviewPrograms.COLUMN_TITLE).containsAll(List.of("Сад над морем / Le jardin", "Тихая гавань / Quiet Harbor")));
    }
}
