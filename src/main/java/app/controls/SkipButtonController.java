/*
 * Fetches time segments for the current episode through IntroDbClient and uses them to seek past
 * the current segment or to show a skip or next button. Each update call derives an
 * imdb:season:episode key from the session's settings, selected item and queue entry. When the key
 * changes it cancels the old call, clears segment state and enqueues a new segments request. It
 * then compares the player position with currentSegment and nextSegment to choose seeking, label
 * and focus-up routing. reset clears userSeeking, which update requires, so updates stay idle
 * until ControlsController.resume sets it again.
 */
package app.controls;

import app.logging.DebugLog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.media3.common.Player;

import java.util.Locale;

import com.google.gson.JsonObject;

import retrofit2.Call;
import app.callbacks.ResponseCallback;
import okhttp3.HttpUrl;
import app.listeners.ViewActionClickListener;
import app.logging.LogHolder;
import app.network.IntroDbApiProvider;
import app.network.NetworkHelper;
import app.player.AppGlobals;
import app.prefs.ControlsPreferences;
import app.player.PlayerState;
import app.session.SessionHolder;
import tasks.RefreshTask;
import app.util.AppUtils;

import watch.kino.R;
import watch.kino.activity.PlayerActivity;
import watch.kino.api.IntroDbClient;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlayerSettings;
import watch.kino.model.TimeSpan;

public final class SkipButtonController {
    public final Handler handler;
    public final PlayerControls views;
    public Call<JsonObject> segmentsCall;
    public final ControlsPreferences playbackSettings;
    public boolean userSeeking;
    public final View controlsView;
    public String introUrl;
    public final Button skipButton;
    public TimeSpan currentSegment;
    public TimeSpan nextSegment;
    public boolean seekDone;
    public long lastLogTime;
    public boolean segmentsLoaded;
    public final RefreshTask hideRunnable;
    public final PlayerActivity activity;
    public final AppGlobals playerState;
    /**
     * Captured at construction, before any change, so hideSkipButton can restore the center
     * controls' original focus-up target.
     */
    public final int originalFocusUpId;


    public SkipButtonController(PlayerActivity activity, AppGlobals playerState, PlayerControls views) {
        this.handler = new Handler(Looper.getMainLooper());
        this.introUrl = "";
        this.hideRunnable = new RefreshTask(this, 10);
        this.activity = activity;
        this.playerState = playerState;
        this.views = views;
        this.playbackSettings = new ControlsPreferences(activity);
        this.skipButton = (Button)activity.findViewById(R.id.skip_intro_button);
        this.controlsView = activity.findViewById(R.id.exo_center_controls);
        this.originalFocusUpId = this.controlsView.getNextFocusUpId();
        this.skipButton.setOnClickListener(new ViewActionClickListener(this, playerState, 14));
    }

    /**
     * Focus is moved to the player view before hiding, so it is not left on a GONE button.
     */
    public final void hideSkipButton() {
        this.controlsView.setNextFocusUpId(this.originalFocusUpId);
        Button skipButton = this.skipButton;
        if (skipButton.hasFocus()) {
            skipButton.clearFocus();
            this.views.playerView.requestFocus();
        }
        skipButton.setVisibility(View.GONE);
    }

    /**
     * Cancels any in-flight segments call and clears the key, segments and player-state fields, so
     * a later enabled update sees a key change and starts a fresh request.
     */
    public final void reset() {
        this.userSeeking = false;
        this.handler.removeCallbacks(this.hideRunnable);
        Call call = this.segmentsCall;
        if (call != null) {
            call.cancel();
        }
        this.segmentsCall = null;
        this.introUrl = "";
        this.currentSegment = null;
        this.nextSegment = null;
        PlayerState ps = this.playerState.playerState;
        ps.currentItem = null;
        ps.nextItem = null;
        ps.language = "";
        this.hideSkipButton();
    }

    public final void update() {
        boolean showSkip;
        int imdb = 0;
        PlayerState ps = this.playerState.playerState;
        Player player = ps.player;
        SessionHolder sh = ps.mediaSessionHelper;
        PlayerSettings currentSettings = null;
        if (sh != null) {
            currentSettings = sh.showState.getSettings();
        }
        ps = this.playerState.playerState;
        SessionHolder sh2 = ps.mediaSessionHelper;
        MediaItem3 currentMovie = null;
        if (sh2 != null) {
            currentMovie = sh2.showState.getSelectedItem();
        }
        PlaybackQueue network = null;
        if (currentSettings != null) {
            network = currentSettings.getNetwork();
        }
        int index = -1;
        if (player != null) {
            index = player.getCurrentMediaItemIndex();
        }
        MediaEntry currentEntry = null;
        if (network != null && index >= 0 && index < network.getEntries().size()) {
            currentEntry = (MediaEntry) network.getEntries().get(index);
        }
        if (currentMovie != null && currentMovie.getImdb() != null) {
            imdb = currentMovie.getImdb();
        }
        // Every listed condition must hold, including userSeeking and an entry with season >= 0
        // and episode > 0; otherwise the key stays empty and no request is made. Because enabled
        // requires a player, later player calls guarded by enabled never see null.
        boolean enabled = userSeeking && player != null && currentSettings != null && !currentSettings.isAutoPlay() && !currentSettings.isRememberPosition() && !ps.pending && imdb > 0 && currentEntry != null && !currentEntry.getPinned() && !currentEntry.getAvailable() && currentEntry.getSeason() >= 0 && currentEntry.getEpisode() > 0;
        String url = "";
        if (enabled) {
            // For example, imdb 12345, season 1 and episode 2 give the key "12345:1:2".
            url = imdb + ":" + currentEntry.getSeason() + ":" + currentEntry.getEpisode();
        }
        // A changed key, including a switch to the empty key, drops the old call and segments and
        // hides the button before anything is shown again.
        if (!this.introUrl.equals(url)) {
            Call call = this.segmentsCall;
            if (call != null) {
                call.cancel();
            }
            this.segmentsCall = null;
            this.introUrl = url;
            this.currentSegment = null;
            this.nextSegment = null;
            ps = this.playerState.playerState;
            ps.currentItem = null;
            ps.nextItem = null;
            if (enabled) {
                // The imdb number is zero-padded to seven digits, so 12345 becomes tt0012345; the
                // request id below uses the same padding.
                url = String.format(Locale.ROOT, "https://introdb.app/shows/tt%07d", imdb);
            }
            ps.language = url;
            this.seekDone = false;
            this.hideSkipButton();
            if (enabled) {
                int season = currentEntry.getSeason();
                int episode = currentEntry.getEpisode();
                IntroDbClient.Api introApi = IntroDbApiProvider.api;
                HttpUrl request = NetworkHelper.buildMetadataRequest("introdb/segments");
                String formattedImdb = String.format(Locale.ROOT, "tt%07d", imdb);
                this.segmentsCall = introApi.segments(request, formattedImdb, season, episode);
                
                this.segmentsCall.enqueue(new ResponseCallback(this, 9));
            }
        }
        boolean withinCurrentSegment = enabled && this.currentSegment != null && player.isCurrentMediaItemSeekable() && this.currentSegment.contains(player.getContentPosition(), player.getDuration());
        // Outside the current segment seekDone is cleared, so re-entering the segment later can
        // seek again.
        if (!withinCurrentSegment) {
            this.seekDone = false;
        }
        ControlsPreferences ps2 = this.playbackSettings;
        // Seeks to the segment end once per stay in the segment while playing; seekDone then
        // suppresses both another seek and the skip label.
        if (withinCurrentSegment && ps2.isSkipIntroEnabled() && player.isPlaying()) {
            if (!this.seekDone) {
                this.seekDone = true;
                long endMs = this.currentSegment.endMs;
                player.seekTo(endMs);
            }
        }
        boolean seekDone = this.seekDone;
        showSkip = withinCurrentSegment && !seekDone && ps2.isSkipIntroButtonEnabled();
        // From here the local seekDone holds the skip-button preference, not the latch.
        seekDone = ps2.isSkipIntroButtonEnabled();
        boolean withinNextSegment = enabled && this.nextSegment != null && player.hasNextMediaItem() && this.nextSegment.contains(player.getContentPosition(), player.getDuration());
        // The next label applies only when no skip label is shown, the button preference is on,
        // and the position lies in nextSegment with a following media item.
        this.segmentsLoaded = !showSkip && seekDone && withinNextSegment;
        // Diagnostics are throttled to one log every 2000 ms.
        if (this.nextSegment != null && enabled && System.currentTimeMillis() - this.lastLogTime > 2000L) {
            this.lastLogTime = System.currentTimeMillis();
            Object[] args = {this.nextSegment.startMs, this.nextSegment.endMs, player.getContentPosition(), player.getDuration(), player.hasNextMediaItem(), showSkip, this.segmentsLoaded, index};
            LogHolder.DebugLog.getClass();
            DebugLog.logVerbose(args);
        }
        PlayerActivity hostActivity = this.activity;
        if (showSkip || this.segmentsLoaded) { 
            // On API 26 and later the button stays hidden in picture-in-picture mode.
            showSkip = !(Build.VERSION.SDK_INT >= 26 && hostActivity.isInPictureInPictureMode());
        } else { 
             showSkip = false;
        }
        int textRes = this.segmentsLoaded ? R.string.next : R.string.skip;
        Button button = this.skipButton;
        button.setText(textRes);
        if (!showSkip) {
            this.hideSkipButton();
            return;
        }
        // Only the change to visible reroutes focus-up and may grab focus, and focus is taken only
        // on a television with window focus while the controller is not fully visible.
        if (button.getVisibility() != 0) {
            button.setVisibility(View.VISIBLE);
            this.controlsView.setNextFocusUpId(button.getId());
            if (AppUtils.isTelevision(hostActivity) && hostActivity.hasWindowFocus() && !this.views.playerView.isControllerFullyVisible()) {
                button.requestFocus();
            }
        }
    }
}
