/*
 * Checks what a signed-in app keeps of watching: the Watch Next rows written on a TV after player
 * results, the history saved by the sync worker, and which of two quick plays starts the player.
 * Work on background executors is awaited by submitting an empty task and calling get(). The tests
 * rely on that to let the work queued before it finish.
 */
package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.intent.IntentExtras;
import app.tv.WatchNextHelper;
import app.util.AppUtils;
import app.util.PlaybackUtils;
import app.util.RecentListCache;
import executor.ExecutorPools;
import watch.kino.App;
import watch.kino.model.MediaItem3;
import watch.kino.recommendations.ChannelSyncTest.TvProvider;
import watch.kino.utility.HistorySyncWorker;

/** What a signed-in app keeps of watching: the TV's Watch Next row, the synced history, the play last asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.watchnext_sandbox")
public class WatchNextHistoryTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    /** On a TV, a player result with a position puts the movie in Watch Next; a completed one takes it out. */
    @Test
    public void watchNextHoldsTheMovieUntilPlayedToTheEnd() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Puts the shadow UiModeManager into television mode, the case this test covers.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // TvProvider answers the TvContract authority and lets the test read columns of its tables
        // back.
        TvProvider tv = Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        // The screen that started the player holds the movie's state, as the play intent carries it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackUtils.startPlayer(host, App.getApiService().getItemDetails(101).execute().body().getItem(), 0, 0, -1, false);
        // The started intent's extras are copied into a new activity, so info holds the same movie
        // state the player was given.
        AppCompatActivity info = Robolectric.buildActivity(AppCompatActivity.class, new Intent().putExtras(shadowOf(host).getNextStartedActivity())).setup().get();

        // A result carrying a position of 600000 ms is passed with request code 32769, and the
        // movie should appear in Watch Next at that position.
        PlaybackUtils.onPlayerResult(info, 32769, Activity.RESULT_OK, new Intent().putExtra("position", 600000), null);
        // The empty task on EXECUTOR returns only after the Watch Next write queued before it.
        WatchNextHelper.EXECUTOR.submit(() -> { }).get();
        assertEquals(List.of("101"), tv.column("watch_next_program", TvContract.WatchNextPrograms.COLUMN_CONTENT_ID));
        assertEquals(List.of("600000"), tv.column("watch_next_program", TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS));

        // A completion result carries no position and should remove the row, leaving the column
        // empty.
        PlaybackUtils.onPlayerResult(info, 32769, Activity.RESULT_OK, new Intent().putExtra("end_by", "playback_completion"), null);
        WatchNextHelper.EXECUTOR.submit(() -> { }).get();
        assertEquals(List.of(), tv.column("watch_next_program", TvContract.WatchNextPrograms.COLUMN_CONTENT_ID));
    }

    /** The sync the app enqueues saves the server's history, the item last watched here first, and caches its items' details. */
    @Test
    public void historySyncSavesTheServersHistory() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Marks 102 as watched on this device just now, so it should come first in the saved
        // history.
        app.getSharedPreferences("last_watched", 0).edit().putLong("102", System.currentTimeMillis()).commit();
        // The device's network is up and validated, as the work's network constraint asks.
        ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
        shadowOf(net).setNetworkCapabilities(net.getActiveNetwork(), new NetworkCapabilities.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build());
        // The work is enqueued here and runs once its network constraint holds.
        HistorySyncWorker.enqueueSync(app);
        // A last_sync key in history_sync is taken as the sync having finished; this allows up to
        // 60 s.
        assertTrue(Host.runUntil(() -> app.getSharedPreferences("history_sync", 0).contains("last_sync"), 60000));
        // Waits for disk writes queued on diskPool before the cache file is read.
        ExecutorPools.diskPool.submit(() -> { }).get();
        List<MediaItem3> recent = RecentListCache.readCache(app, "isee_recent.json").items;
        // Item 102 comes first, item 201 from the server's history is present, and 201's details
        // file has been written.
        assertEquals(102, (int) recent.get(0).getId());
        assertTrue(recent.stream().anyMatch(item -> item.getId() == 201));
        assertTrue(AppUtils.getItemDetailsFile(app, 201).exists());
    }

    /** Two plays asked back to back from a list: only the later one's details start the player. */
    @Test
    public void onlyTheLastPlayAskedStartsThePlayer() throws Exception {
        Activity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each item carries only an id, so loadAndPlay must fetch details before it can start the
        // player.
        for (int id : new int[] {101, 103}) {
            MediaItem3 item = new MediaItem3();
            item.setId(id);
            PlaybackUtils.loadAndPlay(list, item, 0, 0, -1, false);
        }
        // Three seconds let both loads finish.
        Host.run(3000);
        // The first started intent is for 103, and no second one follows, so the request for 101
        // started nothing.
        assertEquals(103, (int) IntentExtras.read(shadowOf(list).getNextStartedActivity()).getSelectedItem().getId());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
