/*
 * Plays items from the catalogue server through PlayerActivity and LegacyPlayerActivity under
 * Robolectric and checks what playback leaves behind: the finish result, the watched position and
 * status on the server, the remembered audio track, subtitle delay, the seek preview, swipe
 * seeking, frame-rate matching and dialogue gain. Each test signs in and builds its intent with
 * playIntent, which runs PlaybackUtils.startPlayer on a throwaway activity and captures the intent
 * it starts, then opens that intent with Host.open. served re-reads the server's watch record so
 * tests can poll for what the player writes. Legacy tests set legacy_player first, create
 * PlayerActivity only to capture the intent it hands on, and open that intent instead.
 */
package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.ui.DefaultTimeBar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.controls.PlayerGestureListener;
import app.controls.SettingsDialogClickListener;
import app.util.PlaybackUtils;
import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.activity.PlayerActivity;
import watch.kino.activity.SettingsActivity;
import watch.kino.model.MediaItem3;
import watch.kino.model.WatchProgress;
import watch.kino.player.CustomRenderersFactory;
import watch.kino.player.ThumbnailScrubber;

/** The players, opened from the intent the app's play action builds for an item of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.play_sandbox", shadows = HostPaint.class)
public class PlayerScreensTest {

    /**
     * Runs before every test, so players open in a signed-in app with access to the server.
     */
    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    /** The intent startPlayer sends for a movie, as the info screen's play button does. */
    private static Intent playIntent(int id) throws Exception {
        // A bare activity is enough as the caller: the shadow records the activity startPlayer
        // starts instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Fetches the full item synchronously, so the intent carries the same details the info
        // screen would pass.
        MediaItem3 item = App.getApiService().getItemDetails(id).execute().body().getItem();
        PlaybackUtils.startPlayer(host, item, 0, 0, -1, false);
        // Null if startPlayer started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    /** What the server keeps for the movie's video (index in its list). */
    private static WatchProgress served(int id, int video) {
        try {
            // video indexes the item's videos list. An IOException yields null instead of being
            // thrown.
            return App.getApiService().getItemDetails(id).execute().body().getItem().getVideos().get(video).getWatching();
        } catch (IOException e) {
            return null;
        }
    }

    /** The stand-in's 12 s stream plays to its end; the end position reaches the server and the screen closes as completed. */
    @Test
    public void playerPlaysTheServersStreamToTheEnd() throws Exception {
        Intent intent = playIntent(101);
        PlayerActivity player = (PlayerActivity) Host.open(intent);
        // Waits for the activity to finish by itself; 30 s leaves room beyond the 12 s stream.
        assertTrue(Host.runUntil(player::isFinishing, 30000));
        // The player must have loaded the intent's data URI unchanged.
        assertEquals(intent.getData(), player.state.playerState.player.getCurrentMediaItem().localConfiguration.uri);
        // That URI must be the server's hls path for item 101.
        assertTrue(intent.getDataString().startsWith(Host.server() + "hls/101/"));
        // The end_by extra in the result intent tells the caller why playback ended.
        assertEquals("playback_completion", shadowOf(player).getResultIntent().getStringExtra("end_by"));
        // Polled because the position may reach the server after the screen finishes; 12 is the
        // stream's length in seconds.
        assertTrue(Host.runUntil(() -> served(101, 0).getTime() == 12, 10000));
    }

    /** With the legacy_player setting the same intent is handed on to the legacy player, which plays the stream to its end. */
    @Test
    public void legacyPlayerPlaysTheServersStream() throws Exception {
        // commit() writes synchronously, so the flag is stored before PlayerActivity is created
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("legacy_player", true).commit();
        Intent intent = playIntent(103);
        // The handing-over activity finishes in onCreate, so the system takes it no further.
        Intent handed = shadowOf(Robolectric.buildActivity(PlayerActivity.class, intent).create().get()).getNextStartedActivity();
        // The handed-on intent is opened as a new launch. The legacy player must then load the
        // same URI and report completion in the same way.
        LegacyPlayerActivity player = (LegacyPlayerActivity) Host.open(handed);
        assertTrue(Host.runUntil(player::isFinishing, 30000));
        assertEquals(intent.getData(), player.player.getCurrentMediaItem().localConfiguration.uri);
        assertEquals("playback_completion", shadowOf(player).getResultIntent().getStringExtra("end_by"));
    }

    /** A two-part movie: when part 1 plays into part 2, part 1 is marked watched on the server and playback pauses. */
    @Test
    public void queueMarksThePartLeftWatched() throws Exception {
        PlayerActivity player = (PlayerActivity) Host.open(playIntent(104));
        // Index 1 is the second part; reaching it means the first part played through.
        assertTrue(Host.runUntil(() -> player.state.playerState.player.getCurrentMediaItemIndex() == 1, 30000));
        // Part 1 is video index 0 on the server; its status must become 1.
        assertTrue(Host.runUntil(() -> served(104, 0).getStatus() == 1, 10000));
        // playWhenReady false is the pause expected after the move to part 2.
        assertFalse(player.state.playerState.player.getPlayWhenReady());
    }

    /** An audio track picked in the audio dialog is kept for the movie, and the movie's next player prefers it. */
    @Test
    public void pickedAudioTrackIsRememberedForTheMovie() throws Exception {
        Intent intent = playIntent(301);
        PlayerActivity player = (PlayerActivity) Host.open(intent);
        // The test waits until the track selector has mapped track info before opening the audio
        // dialog.
        assertTrue(Host.runUntil(() -> player.state.playerState.trackSelector.getCurrentMappedTrackInfo() != null, 15000));
        player.uiBinding.views.audioButton.performClick();
        // Rows tagged with a Pair are the track rows, and only those are clicked; other children
        // of the view are skipped.
        ViewGroup tracks = ShadowDialog.getLatestDialog().findViewById(R.id.track_selection_view);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (tracks.getChildAt(i).getTag() instanceof Pair) tracks.getChildAt(i).performClick();
        }
        // The choice is stored per movie in the preference file movie_tracks_<id> under the key
        // audio.
        String saved = player.getSharedPreferences("movie_tracks_301", 0).getString("audio", null);
        assertTrue(saved, saved != null && !saved.isEmpty());
        // Opening the same intent again builds a new player, whose track selector must already
        // prefer the saved label.
        PlayerActivity again = (PlayerActivity) Host.open(intent);
        assertEquals(saved, again.state.playerState.trackSelector.preferredAudioLabel);
    }

    /** The delay dialog of the player's settings menu steps the subtitle offset by half a second each way and resets it. */
    @Test
    public void subtitleDelayStepsByHalfASecond() throws Exception {
        PlayerActivity player = (PlayerActivity) Host.open(playIntent(103));
        // Builds the menu listener directly with a one-element list holding -1 and clicks position
        // 0. The test relies on this path to open the delay dialog.
        new SettingsDialogClickListener(player.trackMenu, new ArrayList<>(List.of(-1)), null, null, null).onClick(null, 0);
        // Host.run(100) gives the dialog time to appear before it is fetched.
        Host.run(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two negative clicks then one positive: −0.5 − 0.5 + 0.5 = −0.5 s, which is −500000 µs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // streamOffsetUs is a static field of CustomRenderersFactory, so its value is shared
        // beyond this player; the neutral click below returns it to 0.
        assertEquals(-500_000L, CustomRenderersFactory.streamOffsetUs);
        // The message is compared with the formatted string resource, so the expected text follows
        // the resource's format and locale.
        assertEquals(player.getString(R.string.player_delay_value, -0.5f), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(0L, CustomRenderersFactory.streamOffsetUs);
    }

    /** Dragging the time bar to its end shows the seek preview, its player seeked to the 10 s grid point there. */
    @Test
    public void scrubbingShowsThePreviewAtTheGridPoint() throws Exception {
        PlayerActivity player = (PlayerActivity) Host.open(playIntent(101));
        ThumbnailScrubber preview = player.uiBinding.views.overlay;
        // Both the main player and the preview's own player must know their duration before a
        // scrub can map to a position.
        assertTrue(Host.runUntil(() -> player.state.playerState.player.getDuration() > 0 && preview.player.getDuration() > 0, 15000));
        // No TextureView gets a surface under the host (no hardware drawing): it is given one, as a device's compositor does.
        ((TextureView) player.findViewById(R.id.seek_preview_texture)).setSurfaceTexture(new SurfaceTexture(0));
        // Shows the controls so the time bar is laid out with a real width and height.
        player.uiBinding.views.playerView.showController();
        Host.run(100);
        DefaultTimeBar bar = player.findViewById(R.id.exo_progress);
        // Touches at the vertical middle so the events land inside the bar.
        int y = bar.getHeight() / 2;
        // Down at a quarter of the width, then move to the last pixel. That puts the scrub near
        // the end of the 12 s stream, and the preview player snaps to the 10 s grid point below
        // it, 10000 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        assertEquals(10_000L, preview.player.getCurrentPosition());
        // Idles the main looper so posted view changes run before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.seek_preview).getVisibility());
    }

    /** Near the end, a swipe left over half the screen seeks back by half the time played. */
    @Test
    public void swipingLeftNearTheEndSeeksBackByTheSwipedShareOfTheTimePlayed() throws Exception {
        PlayerActivity player = (PlayerActivity) Host.open(playIntent(101));
        assertTrue(Host.runUntil(() -> player.state.playerState.player.getDuration() > 0, 15000));
        // Paused so the position stays at 10 s while the swipe is worked out.
        player.state.playerState.player.pause();
        player.state.playerState.player.seekTo(10_000L);
        // The swipe is sized from the player view's width, so the share of the screen does not
        // depend on the display size.
        float width = player.uiBinding.views.playerView.getWidth();
        PlayerGestureListener gestures = new PlayerGestureListener(player.gestureHandler);
        // Down at 80% of the width, move to 30%: a leftward swipe of 0.5 × width, which is also
        // passed as the scroll distance.
        MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * 0.8f, 100, 0);
        gestures.onDown(start);
        gestures.onScroll(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width * 0.3f, 100, 0), width * 0.5f, 0);
        // With 10000 ms played and half the screen swiped, 10000 × 0.5 = 5000 ms, compared within
        // 1 ms.
        assertEquals(5_000L, player.state.playbackSettings.lastSeekTime, 1);
    }

    /** The frame-rate switch of the settings screen turns the player's frame-rate matching on: the player reads the stream's frame rate. */
    @Test
    public void frameRateSwitchTurnsMatchingOn() throws Exception {
        SettingsActivity screen = (SettingsActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = settings.getListView();
        // The adapter maps the key afr to its row. The row is scrolled into view so that a view
        // holder exists to click.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("afr");
        list.scrollToPosition(row);
        Host.run(100);
        // Clicking the row's view toggles the switch as a person would.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        PlayerActivity player = (PlayerActivity) Host.open(playIntent(101));
        // A player opened after the switch must have a loadTask, which the test takes as the
        // player reading the stream's frame rate.
        assertNotNull(player.playbackController.loadTask);
    }

    /** The highest dialogue gain the player's settings menu offers is the one the rebuilt player applies. */
    @Test
    public void highestOfferedDialogueGainIsApplied() throws Exception {
        PlayerActivity player = (PlayerActivity) Host.open(playIntent(103));
        assertTrue(Host.runUntil(() -> player.state.playerState.trackSelector.getCurrentMappedTrackInfo() != null, 15000));
        // The fullscreen button opens the player's settings menu dialog.
        player.uiBinding.views.fullscreenButton.performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The gain row is the menu's last.
        menu.performItemClick(null, menu.getCount() - 1, 0);
        // The gain row opens a second dialog, now the latest one; its last item is the highest
        // gain offered.
        ListView gains = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        gains.performItemClick(null, gains.getCount() - 1, 0);
        // 6 dB is that highest gain, compared exactly.
        assertEquals(6f, player.state.playerState.streamInfo.gainDb, 0f);
    }

    /** The legacy player starts the movie at the resume position the server keeps, as the player does. */
    @Test
    public void legacyPlayerStartsAtTheServersResumePosition() throws Exception {
        // The server keeps 6 s for the movie, as after an earlier watch.
        App.getApiService().setWatchingInfo(102, 1, 6).execute();
        // Set after the watch record is stored, and before PlayerActivity is created, so the
        // handing-over step sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("legacy_player", true).commit();
        // The handed-on intent is captured in the same way as in
        // legacyPlayerPlaysTheServersStream.
        Intent handed = shadowOf(Robolectric.buildActivity(PlayerActivity.class, playIntent(102)).create().get()).getNextStartedActivity();
        LegacyPlayerActivity player = (LegacyPlayerActivity) Host.open(handed);
        // Waits until a media item is set, so the position read below reflects the start position.
        assertTrue(Host.runUntil(() -> player.player.getMediaItemCount() > 0, 15000));
        long at = player.player.getCurrentPosition();
        // The position in ms must lie in [6000, 7000): the 6 s the server keeps plus under a
        // second of playback. The message shows the actual value.
        assertTrue(at + " ms", at >= 6000 && at < 7000);
    }
}
