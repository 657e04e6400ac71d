/*
 * Runs the history, downloads and screensaver screens of a signed-in app against the server that
 * Host runs. Downloads are started through the app's helpers or its notification receiver, then
 * read back from the screens or from the media3 download index. The screensaver service is brought
 * up by hand in the order the system uses. After each test, media3's static download-manager map
 * is cleared so that the next test builds its own.
 */
package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.download.DownloadChoiceListener;
import app.download.DownloadDialogUtils;
import app.kino.info.StateHolder;
import app.util.DownloadHelper2;
import app.util.DownloadStarter;
import app.util.PlaybackUtils;
import feed.FeedItem;
import watch.kino.App;
import watch.kino.download.DownloadActionReceiver;
import watch.kino.download.DownloadsActivity;
import watch.kino.history.HistoryActivity;
import watch.kino.model.MediaItem3;
import watch.kino.screensaver.ScreensaverService;

/** History, downloads and the screensaver, run by a signed-in app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.dl_sandbox")
public class DownloadsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    /** Each test is a fresh process to media3: its download services hold no manager of an earlier app. */
    @After
    public void forgetDownloadServices() {
        // The map is private and static in DownloadService, so it is reached by reflection.
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadService.class, "downloadManagerHelpers").clear();
    }

    private static boolean shows(Activity screen, String text) {
        // Downloads and feeds can take a while, so this waits up to 20 s, longer than the other
        // screens' helpers.
        return Host.runUntil(() -> Host.texts(screen).stream().anyMatch(t -> t.contains(text)), 20000);
    }

    @Test
    public void historyShowsTheServersHistory() throws Exception {
        assertTrue(shows(Host.open(new Intent(app, HistoryActivity.class)), "Последний рейс"));
    }

    /** The info screen's download button for movie 101; the notification's cancel-all empties the list. */
    @Test
    public void downloadLandsInTheListAndCancelAllRemovesIt() throws Exception {
        DownloadsActivity list = (DownloadsActivity) Host.open(new Intent(app, DownloadsActivity.class));
        MediaItem3 item = App.getApiService().getItemDetails(101).execute().body().getItem();
        // The quality list for item 101 is built with -1 for every choice.
        new DownloadHelper2().startDownload(item, PlaybackUtils.getQualityList(item, -1, -1, -1), true, "", list, null);
        assertTrue(shows(list, DownloadHelper2.buildTitle(item, "")));
        notificationAction("watch.kino.download.action.CANCEL_ALL");
        // The list counts as empty once its empty view becomes visible.
        assertTrue(Host.runUntil(() -> list.emptyView.getVisibility() == View.VISIBLE, 20000));
    }

    /** What the download notification's buttons send (HlsDownloadService). */
    private void notificationAction(String action) {
        // Calls the receiver directly with the action, which is what the notification's buttons
        // send.
        new DownloadActionReceiver().onReceive(app, new Intent(app, DownloadActionReceiver.class).setAction(action));
    }

    @Test
    public void togglePausePausesThenResumesThroughTheService() {
        notificationAction("watch.kino.download.action.TOGGLE_PAUSE");
        // Pausing shows up at once, so this is asserted without waiting; resuming goes through the
        // service and is polled.
        assertTrue(((App) app).getDownloadManager().getDownloadsPaused());
        notificationAction("watch.kino.download.action.TOGGLE_PAUSE");
        assertTrue(Host.runUntil(() -> !((App) app).getDownloadManager().getDownloadsPaused(), 10000));
    }

    /** A later episode of a chain reuses the remembered video tier (720p here, 1080p by default) without asking. */
    @Test
    public void savedTracksDownloadTheRememberedTier() throws Exception {
        // Tier 0 is saved, which the method comment gives as 720p.
        app.getSharedPreferences("download_track_preferences", 0).edit().putInt("video_tier", 0).commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] started = new boolean[1];
        // The last argument is true; with a tier already saved, the download starts without a
        // choice dialog and reports through onSuccess.
        DownloadDialogUtils.prepareDownload(host, Host.server() + "hls/201/2010102/1/master.m3u8", "[S1E2] Тихая гавань", "1080p",
                null, "Тихая гавань", new DownloadChoiceListener() {
                    public void onSuccess() { started[0] = true; }
                    public void onError() { }
                }, true);
        assertTrue(Host.runUntil(() -> started[0], 20000));
        // 500 ms more lets the download reach the index before it is read.
        Host.run(500);
        Download download;
        try (DownloadCursor c = ((App) app).getDownloadManager().getDownloadIndex().getDownloads()) {
            // The first download in the index is the one this test started.
            assertTrue(c.moveToNext());
            download = c.getDownload();
        }
        // The request carries a single stream key, in periodIndex.groupIndex.streamIndex form.
        assertEquals("[0.0.0]", download.request.streamKeys.toString());
        // The request's data decodes to a state whose secondary text is the 720p size.
        assertEquals("1280×720", StateHolder.fromJsonBytes("", download.request.data).secondary);
    }

    /** One serial's downloads sit under its title, in episode order whatever order they were added in. */
    @Test
    public void episodesOfOneSerialAreGroupedInOrder() throws Exception {
        String url = Host.server() + "hls/201/2010102/1/index.m3u8";
        // Episode 2 is added before episode 1, so the order in the list has to come from sorting.
        DownloadStarter.startDownload(app, "[S1E2] Тихая гавань", url, "", "", "Тихая гавань", null);
        DownloadStarter.startDownload(app, "[S1E1] Тихая гавань", url, "", "", "Тихая гавань", null);
        Host.run(500);
        Activity list = Host.open(new Intent(app, DownloadsActivity.class));
        assertTrue(shows(list, "[S1E2]"));
        List<String> texts = Host.texts(list);
        // The serial's title heads the group, and episode 1 comes before episode 2.
        assertTrue(texts.toString(), texts.indexOf("Тихая гавань") < texts.indexOf("[S1E1] Тихая гавань")
                && texts.indexOf("[S1E1] Тихая гавань") < texts.indexOf("[S1E2] Тихая гавань"));
    }

    /** The screensaver as the system starts it: created, its window attached, then dreaming. */
    private static ScreensaverService dream() {
        ScreensaverService dream = Robolectric.buildService(ScreensaverService.class).create().get();
        // A DreamService normally gets its window from the system; here one is built, given a
        // window manager and has its decor view added.
        Window window = ShadowWindow.create(dream);
        window.setWindowManager(dream.getSystemService(WindowManager.class), null, null);
        window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
        // The service keeps its window in the private mWindow field, so the built window is put
        // there.
        ReflectionHelpers.setField(dream, "mWindow", window);
        // Attached to the window first, then dreaming, the same order the system uses.
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        return dream;
    }

    /** With nothing set it plays the clips of the default feeds (movies, documentary series), 1080p at most. */
    @Test
    public void screensaverPlaysTheEnabledFeedsClips() throws Exception {
        ScreensaverService dream = dream();
        assertTrue(Host.runUntil(() -> dream.titleView.getText().length() > 0, 20000));
        // The URI the service says it plays must be the one the player has loaded.
        assertEquals(dream.currentUri, dream.player.getCurrentMediaItem().localConfiguration.uri.toString());
        Map<String, String> clips = new HashMap<>();
        for (FeedItem clip : dream.sources) clips.put(clip.title, clip.id);
        // The documentary series "Реки Севера" is among the clips, and the serial "Тихая гавань"
        // is not.
        assertTrue(clips.toString(), clips.containsKey("Реки Севера") && !clips.containsKey("Тихая гавань / Quiet Harbor"));
        // A clip's id is its stream URL, capped at the 1080 rendition.
        assertEquals(Host.server() + "hls/102/10201/1080/index.m3u8", clips.get("Последний рейс / Last Run"));
    }

    /** A feed that fails (no such type) leaves the others playing; while no clip came, the feeds load again after 5 min. */
    @Test
    public void failingFeedLeavesTheOthersAndTheRetry() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only an unknown feed type is enabled, so every feed load fails.
        prefs.edit().putStringSet("screensaver_sources", Collections.singleton("nosuch")).commit();
        ScreensaverService dream = dream();
        // The feed thread ending means the load finished; 300 ms more lets the main thread show
        // the result.
        assertTrue(Host.runUntil(() -> !dream.feedThread.isAlive(), 20000));
        Host.run(300);
        // With no clips, the clock is shown instead.
        assertTrue(dream.sources.isEmpty() && dream.clockView.isShown());
        // The concert feed is added before the retry fires, so the second load has a feed that
        // works.
        prefs.edit().putStringSet("screensaver_sources", new HashSet<>(Arrays.asList("nosuch", "concert"))).commit();
        // Advancing the main looper 5 minutes triggers the retry that is scheduled while no clip
        // has come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(Host.runUntil(() -> dream.titleView.getText().toString().startsWith("Гаражный рок"), 20000));
    }
}
