/*
 * Supports the player activity in deciding what to keep across recreation, starting playback for
 * an item, and reloading an item after restoration. saveToBundle writes the item id, season,
 * episode and video number. restoreFromBundle reads those keys back and, when no playlist is set,
 * requests item details, tracking the call in loadState and handing the response to
 * ItemDetailsCallback. startPlayback builds PlayerSettings on the shared ShowState and restarts
 * the player when the activity is started. When hasTrailer returns true, saveToBundle stores
 * nothing.
 */
package app.player;

import app.logging.DebugLog;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.media3.common.Player;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;
import callback.ItemDetailsCallback;
import control.PlaybackController;
import executor.JobTracker;
import retrofit2.Call;

import java.util.Locale;

import app.session.SessionHolder;

import watch.kino.App;
import watch.kino.activity.PlayerActivity;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlayerSettings;
import watch.kino.model.ShowState;

public final class PlayerActivityHelper {
    public final PlayerActivity activity;
    public final PlayerState state;
    /**
     * Tracks in-flight API calls; once it is closed, restoreFromBundle starts no new request.
     */
    public final JobTracker loadState = new JobTracker(0);
    public final PlayerActivity playerActivity;
    public final com.google.gson.internal.a requestCache;

    public PlayerActivityHelper(
            PlayerActivity activity,
            PlayerState state,
            PlayerActivity playerActivity) {
        this.activity = activity;
        this.state = state;
        this.playerActivity = playerActivity;
        this.requestCache = new com.google.gson.internal.a(9);
    }

    /**
     * Returns true on the first match: a pending state, the is_trailer intent extra,
     * remember-position, a fixed substring in the audio track or player package, a pinned,
     * matching-title or trailer-path playlist entry, or an entry whose URL equals the selected
     * item's trailer URL.
     */
    public final boolean hasTrailer() {
        PlayerState state = this.state;
        if (state.pending) {
            return true;
        }
        Activity activity = this.activity;
        if (activity.getIntent() != null
                && activity.getIntent().getBooleanExtra("is_trailer", false)) {
            return true;
        }
        SessionHolder helper = state.mediaSessionHelper;
        if (helper != null) {
            ShowState showState = helper.showState;
            if (showState != null) {
                PlayerSettings settings = showState.getSettings();
                if (settings != null) {
                    if (settings.isRememberPosition()) {
                        return true;
                    }
                    // Lowercasing with Locale.ROOT keeps the match independent of the device
                    // locale.
                    if (settings.getAudioTrack() != null
                            && settings.getAudioTrack()
                                    .toLowerCase(Locale.ROOT)
                                    .contains("\u0442\u0440\u0435\u0439\u043b\u0435\u0440")) {
                        return true;
                    }
                    if (settings.getPlayerPackage() != null
                            && settings.getPlayerPackage()
                                    .toLowerCase(Locale.ROOT)
                                    .contains("\u0442\u0440\u0435\u0439\u043b\u0435\u0440")) {
                        return true;
                    }
                    PlaybackQueue playlist = settings.getNetwork();
                    if (playlist != null && playlist.getEntries() != null) {
                        for (MediaEntry s : playlist.getEntries()) {
                            if (s != null) {
                                if (s.getPinned()) return true;
                                if (s.getTitle() != null && s.getTitle().toLowerCase(Locale.ROOT).contains("\u0442\u0440\u0435\u0439\u043b\u0435\u0440")) return true;
                                // The URL check is case-sensitive and matches /trailers/ or
                                // /trailer/ anywhere in the URL.
                                if (s.getUrl() != null && (s.getUrl().contains("/trailers/") || s.getUrl().contains("/trailer/"))) return true;
                            }
                        }
                    }
                }
                // Reached even when settings is null, in which case the URL comparison below is
                // skipped.
                MediaItem3 selected = showState.getSelectedItem();
                if (selected != null && selected.getTrailer() != null) {
                    if (!TextUtils.isEmpty(selected.getTrailer().getUrl())) {
                        String trailerUrl = selected.getTrailer().getUrl();
                        if (settings != null && settings.getNetwork() != null && settings.getNetwork().getEntries() != null) {
                            for (MediaEntry s : settings.getNetwork().getEntries()) {
                                if (s != null && trailerUrl.equals(s.getUrl())) return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * When item is null it falls back to cached details for preferredQuality, and it finishes the
     * activity if neither exists.
     */
    public final void startPlayback(MediaItem3 item, int season, int episode, int trailerId, int preferredQuality) {
        PlayerActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (item == null) {
            item = AppUtils.readCachedItemDetails(activity.getApplicationContext(), preferredQuality);
        }
        PlayerState state = this.state;
        if (item == null) {
            Object[] args = {preferredQuality};
            DebugLog.logWarning(args);
            state.hasStarted = false;
            activity.finish();
            return;
        }
        ShowState showState = state.mediaSessionHelper.showState;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        PlayerSettings settings = showState.buildPlaybackInfo(item, season, episode, trailerId, prefs);
        showState.setSelectedItem(item);
        showState.setSettings(settings);
        state.hasStarted = false;
        // With no subtitle language the activity finishes; otherwise playback restarts only if the
        // activity is at least STARTED and no player exists, so a live player is left untouched.
        if (settings.getSubtitleLanguage() != null && !settings.getSubtitleLanguage().isEmpty()) {
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                    && state.player == null) {
                PlayerActivity playerActivity = this.playerActivity;
                playerActivity.retryPlayback();
                playerActivity.uiBinding.updateRemainingTime();
            }
        } else {
            activity.finish();
        }
    }

    public final void restoreFromBundle(Bundle bundle) {
        // Nothing happens without item_id, or when settings already have a playlist, so an
        // existing session is not overwritten.
        if (bundle == null || !bundle.containsKey("item_id")) {
            return;
        }
        PlayerState state = this.state;
        ShowState showState = state.mediaSessionHelper.showState;
        PlayerSettings settings = showState.getSettings();
        if (settings != null && settings.getNetwork() != null) {
            return;
        }
        int itemId = bundle.getInt("item_id");
        // Missing season, episode and video number default to 1.
        int season = bundle.getInt("season", 1);
        int episode = bundle.getInt("episode", 1);
        int videoId = bundle.getInt("video_no", 1);
        JobTracker loadState = this.loadState;
        boolean closed;
        // closed is read under the tracker's lock.
        synchronized (loadState) {
            closed = loadState.closed;
        }
        if (!closed) {
            Object[] args = {itemId, season, episode};
            DebugLog.logVerbose(args);
            // hasStarted is set before the asynchronous request; the callback receives the season,
            // episode, video number and item id.
            state.hasStarted = true;
            Call<ItemResponse> call = App.getApiService().getItemDetails(itemId);
            loadState.add(call);
            call.enqueue(new ItemDetailsCallback(this, season, episode, videoId, itemId));
        }
    }

    public final void saveToBundle(Bundle bundle) {
        PlayerState state = this.state;
        SessionHolder helper = state.mediaSessionHelper;
        if (helper == null || helper.showState == null) {
            return;
        }
        // Nothing is saved while hasTrailer holds or a PlaybackController is active, nor below for
        // a non-positive id, missing settings or auto-play.
        if (hasTrailer() || PlaybackController.isActive()) {
            return;
        }
        ShowState showState = helper.showState;
        MediaItem3 item = showState.getSelectedItem();
        PlayerSettings settings = showState.getSettings();
        if (item == null || item.getId().intValue() <= 0 || settings == null) {
            return;
        }
        if (settings.isAutoPlay()) {
            return;
        }
        // Defaults come from the settings' speed, scale and zoom values and are replaced by the
        // current playlist entry's season, episode and sequence when the index is in range.
        int season = settings.getSpeed();
        int episode = settings.getScale();
        int videoId = settings.getZoom();
        PlaybackQueue playlist = settings.getNetwork();
        int currentIndex;
        Player player = state.player;
        if (player != null) {
            currentIndex = player.getCurrentWindowIndex();
        } else {
            // Without a player, errorCount is used as the playlist index.
            currentIndex = state.errorCount;
        }
        // The bounds check keeps get() from throwing. getEntries() must be non-null whenever
        // a playlist exists.
        if (playlist != null
                && currentIndex >= 0
                && currentIndex < playlist.getEntries().size()) {
            MediaEntry entry = (MediaEntry) playlist.getEntries().get(currentIndex);
            season = entry.getSeason();
            episode = entry.getEpisode();
            videoId = entry.getSequence();
        }
        bundle.putInt("item_id", item.getId().intValue());
        bundle.putInt("season", season);
        bundle.putInt("episode", episode);
        bundle.putInt("video_no", videoId);
    }
}
