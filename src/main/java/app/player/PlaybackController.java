/*
 * Builds, drives and tears down the media3 ExoPlayer for the player screen, keeping the player and
 * its parts in globals.playerState. setupPlayer runs only while no player exists: it sizes the
 * buffer from device memory and preferences, sets up track selection from saved per-movie choices,
 * the renderers, listeners, media session and player view, and then either starts display
 * frame-rate matching or posts a dispatch runnable. release undoes this and keeps the track
 * parameters and the playback state for the next setupPlayer. requestCounter is shared state: each
 * frame-rate callback, dispatch runnable and playlist task gets its current value, and release
 * increments it so that ids issued earlier no longer equal the counter.
 */
package app.player;

import app.logging.DebugLog;
import app.listeners.DispatchRunnable;
import app.listeners.PositionConsumer;
import app.kino.info.StateHolder;
import display.FrameRateController;
import app.display.ModeSwitcher;
import app.misc.TaggedWrapper;
import app.controls.ControlsController;
import app.controls.PlayerControls;
import app.logging.LogHolder;
import cache.AppCache;
import app.session.SessionHolder;
import executor.CancellableTask;
import executor.ExecutorPools;
import executor.TaskExecutor;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.ChunkAbortNotifier;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistParserFactory;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.session.MediaSession;
import androidx.preference.PreferenceManager;


import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.PlayerActivity;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlaybackStats;
import watch.kino.model.PlayerSettings;
import watch.kino.player.AdaptiveTrackSelectionFactory;
import watch.kino.player.BandwidthListener;
import watch.kino.player.BufferLoadControl;
import watch.kino.player.CachingDataSourceFactory;
import watch.kino.player.CaptionSettings;
import watch.kino.player.CustomRenderersFactory;
import watch.kino.player.PlaybackAnalyticsListener;
import watch.kino.player.PlaybackLoadErrorPolicy;
import watch.kino.player.PlayerConstants;
import watch.kino.player.PositionTracker;
import watch.kino.player.PreferredTrackSelector;

/*
 * Responsible for player initialization, playback control, and player lifecycle
 */
public final class PlaybackController {
    public final PlayerActivity activity;
    public final AppGlobals globals;
    public final PlayerActivity host;
    /**
     * Request id. applyFrameRate and release increment it, while scheduleDelayedTask and the
     * playlist load only read it.
     */
    public int requestCounter = 0;
    /**
     * The single runnable posted by scheduleDelayedTask, kept so that a later schedule or release
     * can remove it from the sessionHelper queue.
     */
    public DispatchRunnable pendingRunnable;
    public BandwidthListener eventListener;
    public Tracks tracks;
    /**
     * Player position from the previous getPlaybackPosition call, used to compute the step since
     * then.
     */
    public long lastPositionMs;
    public long pendingSeekUs = C.TIME_UNSET;
    public boolean loadInProgress = false;
    public boolean advancing = false;
    public StateHolder frameRateMatcher = null;
    /**
     * Playlist load started by setupPlayer. It is closed before a new one starts and on release.
     */
    public CancellableTask loadTask;
    public PositionTracker positionTracker;
    public long lastSeekPosition;

    public PlaybackController(PlayerActivity activity, AppGlobals globals, PlayerActivity host) {
        this.activity = activity;
        this.globals = globals;
        this.host = host;
        // release removes this task from the sessionHelper callbacks.
        globals.playerState.resultFuture = new ReadyTask(this, globals);
    }

    /**
     * fps wins over loadFps. When both are null, setIfPlaying picks between a fixed 50 fps request
     * and an immediate dispatch. For example, (null, 23.976f, false) requests 23.976, and (null,
     * null, true) requests 50. Needs frameRateMatcher to be set.
     */
    public final void applyFrameRate(Float fps, Float loadFps, boolean setIfPlaying) {
        if (fps == null) fps = loadFps;
        if (fps != null) {
            float f = fps;
            // Each frame-rate request gets a new id, which is handed to its callback.
            int id = ++requestCounter;
            frameRateMatcher.applyFrameRate(f, new FrameRateCallback(this, id));
        } else if (setIfPlaying) {
            int id = ++requestCounter;
            frameRateMatcher.applyFrameRate(50.0f, new FrameRateCallback(this, id));
        } else scheduleDelayedTask(0L);
    }

    /**
     * Grows lastSeekTime only by small forward steps of playback. From 10000 to 10500 ms it adds
     * 500. A jump of 5000 ms or more, a backward seek, or a paused player (step 0) adds nothing.
     * The sum is kept between 0 and the load control's back-buffer duration divided by 1000.
     * Returns 0 while no player or load control exists.
     */
    public final long getPlaybackPosition() {
        PlayerState playerState = globals.playerState;
        if (playerState.player == null || playerState.subtitleState == null) return 0L;
        long positionMs = playerState.player.getCurrentPosition();
        long deltaMs = positionMs - lastPositionMs;
        // Updated even when the step is rejected, so the next call measures from the new position.
        lastPositionMs = positionMs;
        PlayerState state = globals.playerState;
        state.lastSeekTime = Math.min(Math.max(0L, state.lastSeekTime + (deltaMs > 0 && deltaMs < 5000 ? deltaMs : 0L)),
                globals.playerState.subtitleState.getBackBufferDurationUs() / 1000L);
        return globals.playerState.lastSeekTime;
    }

    /**
     * Chooses the source type from the URI. Both branches read through the shared
     * playerState.mediaSource factory.
     */
    public final BaseMediaSource createMediaSource(Uri cacheKey, List streamKeyListOriginal) {
        int interfaceId = Util.inferContentType(cacheKey);
        PlayerState playerState = globals.playerState;
        // media3 reports 2 for HLS, detected from the URI, for example a .m3u8 path.
        if (interfaceId == 2) {
            playerState.eventLogger.setStreamUrl(cacheKey.toString());
            // Chunkless preparation lets HLS prepare from the playlist alone, without loading
            // media chunks first.
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(playerState.mediaSource).setAllowChunklessPreparation(true);
            PlaybackLoadErrorPolicy errorPolicy = new PlaybackLoadErrorPolicy();
            // The error policy takes whatever player exists now, so it is null if this runs before
            // setupPlayer has built one.
            errorPolicy.player = playerState.player;
            HlsMediaSource.Factory hlsFactory = factory.setLoadErrorHandlingPolicy(errorPolicy)
                    .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory());
            MediaItem.Builder builder = new MediaItem.Builder().setUri(cacheKey);
            // Stream keys limit the HLS source to the listed renditions. A null or empty list
            // leaves every rendition available.
            if (streamKeyListOriginal != null && !streamKeyListOriginal.isEmpty()) {
                builder.setStreamKeys(streamKeyListOriginal);
            }
            return hlsFactory.createMediaSource(builder.build());
        }
        return new ProgressiveMediaSource.Factory(playerState.mediaSource).createMediaSource(MediaItem.fromUri(cacheKey));
    }

    /**
     * Moves to the next queue item, or ends the screen when there is none. The state argument only
     * decides whether prepare is called after the seek.
     */
    public final void playNextItem(boolean state) {
        Player player = globals.playerState.player;
        if (player.hasNextMediaItem()) {
            // advancing stays true here; isTransitioning reports it.
            advancing = true;
            player.seekToNextMediaItem();
            if (state) player.prepare();
        } else {
            // Last item done: fade the content out, drop it from the watch-next row and finish
            // with the "playback_completion" result.
            ControlsController.animateFade(host.uiBinding.views.contentView, true);
            host.removeFromWatchNext();
            host.finishWithResult("playback_completion");
        }
    }

    /**
     * Returns at once once playback has started. An existing player only gets a fresh dispatch,
     * and only the first setup after release builds a new player. In every case that does not
     * return early, the retry button is reset at the end.
     */
    public final void setupPlayer() {
        if (this.globals.playerState.hasStarted) return;
        // release sets speedTestPaused back to false.
        CaptionSettings.speedTestPaused = true;
        CaptionSettings.speedTestCancelled = true;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
        // "afr" here defaults to false; the matcher reads its own "afr" value with a default of
        // true.
        boolean setIfPlaying = sharedPref.getBoolean("afr", false);
        PlayerState playerState = this.globals.playerState;
        if (playerState.player == null) {
            playerState.analytics.reset(SystemClock.elapsedRealtime());
            BandwidthListener eventListener = new BandwidthListener();
            this.eventListener = eventListener;
            this.globals.playerState.playbackInfo = eventListener;
            AdaptiveTrackSelectionFactory factory = new AdaptiveTrackSelectionFactory(1000, Clock.DEFAULT, eventListener);
            boolean bufferStable = sharedPref.getBoolean("small_buffer", false);
            ActivityManager activityManager = (ActivityManager) this.activity.getSystemService("activity");
            boolean isLowRam = activityManager != null && activityManager.isLowRamDevice();
            int memoryClass = activityManager != null ? activityManager.getMemoryClass() : 0;
            int defaultPriority = BufferLoadControl.DEFAULT_PRIORITY;
            // Half of the memory class, capped at 134742016 bytes
            int targetBufferBytes = memoryClass <= 0 ? 134742016 : (int) Math.min(134742016L, memoryClass * 1048576L / 2L);
            int sdkInt = Build.VERSION.SDK_INT;
            // Below API 26, the short buffer applies unless the small-buffer option already set
            // it.
            boolean oldCpu = sdkInt < 26 && !bufferStable;
            String model = Build.MODEL;
            boolean lowMemoryDevice = (model.toUpperCase(Locale.ROOT).contains("KIVI") || model.toUpperCase(Locale.ROOT).contains("XGIMI")) && !bufferStable;
            // Short buffer when small buffers are chosen, on low-RAM or older devices and on listed models
            boolean limitBuffer = bufferStable || isLowRam || lowMemoryDevice || oldCpu;
            int baseBufferSecs = limitBuffer ? 1 : 6;
            // Logged with the target buffer in whole MB.
            Object[] objArr = new Object[]{baseBufferSecs, bufferStable, isLowRam, memoryClass, targetBufferBytes / 1048576, sdkInt, model.toUpperCase(Locale.ROOT)};
            DebugLog.logVerbose(objArr);
            Assertions.checkState(true);
            Assertions.checkState(true);
            Assertions.checkArgument(targetBufferBytes > 0);
            // 1 second gives 50000 ms and 6 seconds give 300000 ms. The same value is passed to
            // the load control for all three buffer durations.
            int bufferMs = baseBufferSecs * 50000;
            Assertions.checkState(true);
            // Checks the buffer values pairwise before the load control is built: 1000 and 2000
            // against 0, and bufferMs against 1000, 2000 and itself.
            BufferLoadControl.checkMinimum(1000, 0, "bufferForPlaybackMs", "0");
            BufferLoadControl.checkMinimum(2000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            BufferLoadControl.checkMinimum(bufferMs, 1000, "minBufferMs", "bufferForPlaybackMs");
            BufferLoadControl.checkMinimum(bufferMs, 2000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            BufferLoadControl.checkMinimum(bufferMs, bufferMs, "maxBufferMs", "minBufferMs");
            Assertions.checkState(true);
            // Trims memory on reset and allocates in 64 KiB segments.
            DefaultAllocator defaultAllocator = new DefaultAllocator(true, 65536);
            BufferLoadControl bufferFactory = new BufferLoadControl(defaultAllocator, bufferMs, bufferMs, bufferMs);
            bufferFactory.maxTargetBufferSize = targetBufferBytes;
            bufferFactory.backBufferFromBitrate = sharedPref.getBoolean("back_buffer", true);
            // The bandwidth listener passes formats to the load control.
            this.eventListener.formatSink = bufferFactory;
            EpisodeLoader bookmark = this.host.sessionHelper;
            // Both static error targets get their own wrapper around the same session helper.
            PlaybackLoadErrorPolicy.reconnectTarget = new androidx.media3.datasource.a(bookmark, 18);
            PlaybackLoadErrorPolicy.subtitleErrorTarget = new androidx.media3.datasource.a(bookmark, 18);
            PlayerState playerState2 = this.globals.playerState;
            playerState2.subtitleState = bufferFactory;
            MediaItem3 mediaItem = playerState2.mediaSessionHelper.showState.getSelectedItem();
            // Trailers skip the saved per-movie tracks and the any-text-track option.
            boolean preserveScrollsave = this.host.resumeHelper.hasTrailer();
            // 0 also keys the zoom preference when there is no selected item.
            int mediaItemId = mediaItem != null ? mediaItem.getId().intValue() : 0;
            // Saved per-movie audio and caption choices are used only when there is an item and it
            // is not a trailer. Otherwise both preferences are empty strings.
            SharedPreferences sharedPreferences = mediaItem == null || preserveScrollsave ? null : CaptionSettings.getMovieTracksPrefs(this.activity, mediaItem.getId());
            String audio2 = sharedPreferences != null ? sharedPreferences.getString("audio", "") : "";
            String cc = sharedPreferences != null ? sharedPreferences.getString("cc", "") : "";
            PreferredTrackSelector newSelector = new PreferredTrackSelector(this.activity, factory);
            newSelector.preferredAudioLabel = "";
            newSelector.preferredTextLanguage = "";
            this.globals.playerState.trackSelector = newSelector;
            PlayerState selectorState = this.globals.playerState;
            PreferredTrackSelector trackSelector = selectorState.trackSelector;
            // A pending seek turns captions off, whatever was saved.
            String textLanguage = selectorState.seekPending ? "disabled" : cc;
            trackSelector.preferredAudioLabel = audio2;
            trackSelector.preferredTextLanguage = textLanguage;
            trackSelector.subtitleIdLocked = false;
            trackSelector.fallbackAudioRecorded = false;
            // Any text track is allowed only when the current queue entry is marked available and
            // the item is not a trailer.
            this.globals.playerState.trackSelector.allowAnyTextTrack = !preserveScrollsave && hasSubtitleTracks();
            PlayerState preferenceState = this.globals.playerState;
            preferenceState.trackSelector.preferStereoAudio = preferenceState.finished;
            // A saved occurrence below 0 is raised to 0. With no saved preferences it is 0.
            preferenceState.trackSelector.preferredAudioIndex = Math.max(0, sharedPreferences != null ? sharedPreferences.getInt("audio_occurrence", 0) : 0);
            PlayerState parametersState = this.globals.playerState;
            // Restores the selector parameters that release saved from the previous player.
            if (parametersState.trackParameters != null) {
                parametersState.trackSelector.setParameters(parametersState.trackParameters);
            }
            this.globals.playbackSettings.playbackInfo = new PlaybackStats();
            this.globals.playbackSettings.hasStarted = false;
            // Static offset reset before the new renderers factory exists.
            CustomRenderersFactory.streamOffsetUs = 0L;
            this.globals.playerState.streamInfo = new CustomRenderersFactory(this.activity);
            globals.playerState.streamInfo.setEnableDecoderFallback(true);
            if (this.globals.playerState.inPictureInPicture)
                globals.playerState.streamInfo.setMediaCodecSelector(PlayerConstants.sharedValue);
            // Asynchronous codec queueing is turned off while preparing is set.
            if (this.globals.playerState.preparing)
                globals.playerState.streamInfo.forceDisableMediaCodecAsynchronousQueueing();
            // Seek steps of 10 s each way, a 1 s surface-detach timeout and a 2 s release timeout.
            this.globals.playerState.player = new ExoPlayer.Builder(this.activity)
            .setTrackSelector(this.globals.playerState.trackSelector)
            .setLoadControl(bufferFactory)
            .setBandwidthMeter(App.getBandwidthMeter())
            .setRenderersFactory(this.globals.playerState.streamInfo)
            .setSeekForwardIncrementMs(10000L)
            .setSeekBackIncrementMs(10000L)
            .setDetachSurfaceTimeoutMs(1000L)
            .setReleaseTimeoutMs(2000L)
            .build();
            // Clearing the viewport limits stops resolution from being capped to the display size.
            // Mixed channel counts and sample rates may adapt within one audio selection.
            globals.playerState.trackSelector.setParameters(
                    globals.playerState.trackSelector.getParameters().buildUpon()
                    .clearViewportSizeConstraints()
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
                    .build());
            PlayerState state = this.globals.playerState;
            PlayerEventListener listener = new PlayerEventListener(this, this.activity, this.globals, host);
            state.player.addListener(listener);
            this.globals.playerState.player.addListener(new PlayerStateListener(this));
            boolean isErrorTest = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("test_player_error", false);
            // Only when the "test_player_error" preference is set: posts a runnable holding the
            // player and listener after 1500 ms.
            if (isErrorTest) { PlayerState errorState = this.globals.playerState;
                ExoPlayer testPlayer = errorState.player;
                errorState.sessionHelper.postDelayed(new watch.kino.api2.DispatchRunnable(this, testPlayer, listener, 21), 1500L); }
            PlayerState analyticsState = this.globals.playerState;
            analyticsState.player.addAnalyticsListener(new PlaybackAnalyticsListener(new PositionConsumer(host), analyticsState.analytics, analyticsState.eventLogger));
            this.globals.playerState.player.addAnalyticsListener(this.eventListener);
            // A new player starts with no url or title.
            this.globals.playerState.url = null;
            this.globals.playerState.title = null;
            this.globals.playerState.player.addAnalyticsListener(new AnalyticsBridge(this));
            ChunkAbortNotifier.setListener(new HlsChunkListener(this));
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
            // true lets the player handle audio focus.
            this.globals.playerState.player.setAudioAttributes(audioAttributes, true);
            AppGlobals playback = this.globals;
            PlayerState sessionState = playback.playerState;
            ExoPlayer state2 = sessionState.player;
            // Any earlier session is released before a new one is bound to this player. If
            // building fails with a RuntimeException, the session stays null.
            try {
            MediaSession session = sessionState.mediaSession;
            if (session != null) {
                session.release();
                playback.playerState.mediaSession = null;
            }
            playback.playerState.mediaSession = new MediaSession.Builder(this.activity.getApplicationContext(), state2).setId("MyMediasession").build();
            } catch (RuntimeException e) { DebugLog.info(new Object[0]); playback.playerState.mediaSession = null; }
            ControlsController controller = this.host.uiBinding;
            PlayerControls views = controller.views;
            views.playerView.setPlayer(controller.playerState.playerState.player);
            if (controller.adapter != null) controller.adapter.bind(controller.playerState.playerState.player);
            views.playerView.setErrorMessageProvider(new TaggedWrapper(controller.playerActivity.errorPresenter, 3));
            views.playerView.setControllerAutoShow(false);
            // The preference is in seconds, so the default of 3 gives 3000 ms.
            views.playerView.setControllerShowTimeoutMs(PreferenceManager.getDefaultSharedPreferences(controller.activity).getInt("controls_timeout_s", 3) * 1000);
            views.playerView.hideController();
            // The controller starts hidden, and the controls controller is told so unless the view
            // still reports it fully visible.
            if (!views.playerView.isControllerFullyVisible()) controller.onVisibilityChanged(View.GONE);
            this.host.trackMenu.setPlaybackSpeed(this.globals.playbackSettings.speedMenuItemId);
            // Frame-rate matching is optional. If its classes are missing, the error is reported
            // and frameRateMatcher keeps its previous value, which may be null.
            try {
                StateHolder matcher = new StateHolder(this.activity, this.globals.playerState.player);
                frameRateMatcher = matcher;
                if (((SharedPreferences) matcher.quaternary).getBoolean("afr", true)) {
                    FrameRateController switcherPair = (FrameRateController) matcher.tertiary;
                    // The mode switcher is created on first use and reused after that.
                    if (switcherPair.modeSwitcher == null) {
                        AppCompatActivity switcherActivity = (AppCompatActivity) switcherPair.activity;
                        switcherPair.modeSwitcher = new ModeSwitcher(switcherActivity);
                    }
                    ((ModeSwitcher) switcherPair.modeSwitcher).start();
                }
            } catch (NoClassDefFoundError e) {
            	LogHolder.report();
            }
            // Per-movie zoom stored under "movie_zoom_" plus the item id, default 0, and used as
            // the player view's resize mode.
            globals.playbackSettings.sourceIndex = this.activity.getSharedPreferences("movie_zoom_" + mediaItemId, 0).getInt("zoom", 0);
            ControlsController controller2 = this.host.uiBinding;
            controller2.views.playerView.setResizeMode(controller2.playerState.playbackSettings.sourceIndex);

            boolean setSubtitlesDesign = sharedPref.getBoolean("subtitles_design_by_system", false);
            Object[] objArr3 = new Object[]{Boolean.valueOf(setSubtitlesDesign)};
            DebugLog.logVerbose(objArr3);
            ControlsController controller3 = this.host.uiBinding;
            PlayerControls views2 = controller3.views;
            // Either the system caption style is used or the app's own caption style is applied.
            if (setSubtitlesDesign) views2.statsHelper.refreshCues();
            else CaptionSettings.applyCaptionStyle(controller3.activity, views2.statsHelper);

            // The cached copy of the item supplies the frame rate.
            MediaItem3 mediaItemCopy = mediaItem != null ? (MediaItem3) ((LruCache) AppCache.getInstance().lruCache).get(mediaItem.getId()) : null;
            PlayerSettings resumePrefsCopy = this.globals.playerState.mediaSessionHelper.showState.getSettings();
            // In auto-play mode the seek and skip buttons and the four listed buttons are hidden.
            boolean isAutoPlay = resumePrefsCopy != null && resumePrefsCopy.isAutoPlay();
            ControlsController controller4 = this.host.uiBinding;
            controller4.controlsVisible = isAutoPlay;
            int visibility = !isAutoPlay ? View.VISIBLE : View.GONE;
            PlayerControls views3 = controller4.views;
            views3.playerView.setShowRewindButton(!isAutoPlay);
            views3.playerView.setShowFastForwardButton(!isAutoPlay);
            views3.playerView.setShowPreviousButton(!isAutoPlay);
            views3.playerView.setShowNextButton(!isAutoPlay);
            int[] buttonVisibilityIds = new int[]{R.id.hd, R.id.track, R.id.exo_subtitle, R.id.transcribe};
            for (int buttonId : buttonVisibilityIds) {
                View buttonView = views3.playerView.findViewById(buttonId);
                if (buttonView != null) buttonView.setVisibility(visibility);
            }
            Float fps = mediaItemCopy != null ? mediaItemCopy.getFps() : null;
            // A frame rate of 0 or below counts as unknown.
            if (fps != null && fps <= 0.0f) fps = null;
            Object[] objArr6 = new Object[]{fps, Boolean.valueOf(isAutoPlay), Boolean.valueOf(setIfPlaying)};
            DebugLog.logVerbose(objArr6);
            if (setIfPlaying && frameRateMatcher != null) {
                SessionHolder mjIdentity = this.globals.playerState.mediaSessionHelper;
                PlayerSettings scrapePrefs = mjIdentity != null ? mjIdentity.showState.getSettings() : null;
                PlaybackQueue networkQueue = scrapePrefs != null ? scrapePrefs.getNetwork() : null;
                Uri loadFpsUri = null;
                if (networkQueue != null && !networkQueue.getEntries().isEmpty()) {
                    // The current index is clamped into the list: 5 with 3 entries becomes 2, and
                    // -1 becomes 0.
                    int queueIndex = Math.max(0, Math.min(networkQueue.getCurrentIndex(), networkQueue.getEntries().size() - 1));
                    String loadFpsUrl = ((MediaEntry) networkQueue.getEntries().get(queueIndex)).getUrl();
                    loadFpsUri = TextUtils.isEmpty(loadFpsUrl) ? null : Uri.parse(loadFpsUrl);
                }
                // Only HLS URLs get a playlist load. Any other URL, or none, goes straight to
                // applyFrameRate with the cached fps.
                if (loadFpsUri != null && Util.inferContentType(loadFpsUri) == 2) {
                    // The load reuses the current id without incrementing it.
                    int id = requestCounter;
                    // cancel previous task
                    if (loadTask != null) { loadTask.close(); loadTask = null; }

                    TaskExecutor executor = ExecutorPools.playbackPool;
                    CancellableTask task = new CancellableTask(executor);
                    loadTask = task;
                    try {
                        task.setFuture(executor.submit(new PlaylistLoadTask(this, loadFpsUri, task, id, fps, isAutoPlay)));
                    } catch (RejectedExecutionException e) {
                        task.close();
                        DebugLog.info(new Object[0]);
                        applyFrameRate(null, fps, isAutoPlay);
                    }
                } else applyFrameRate(null, fps, isAutoPlay);
            } else scheduleDelayedTask(0L);
        } else scheduleDelayedTask(0L);
        this.host.resetRetryButton();
    }

    /** A download plays offline; only downloaded queue entries carry stream keys. */
    public final boolean isOfflinePlayback() {
        PlayerSettings settings = globals.playerState.mediaSessionHelper.showState.getSettings();
        PlaybackQueue queue = settings != null ? settings.getNetwork() : null;
        // Only the first queue entry is inspected.
        return queue != null && !queue.getEntries().isEmpty() && !queue.getEntries().get(0).getStreamKeys().isEmpty();
    }

    public final long getSeekBackIncrement() {
        // Requires a built player. setupPlayer sets 10000 ms.
        return globals.playerState.player.getSeekBackIncrement();
    }

    /** True while playNextItem moves to the next item. */
    public final boolean isTransitioning() {
        return advancing;
    }

    /** True once the player was rebuilt to go on from a saved position. */
    public final boolean isRecovering() {
        return globals.playerState.contentPosition != -1;
    }

    /**
     * Same auto-play test as setupPlayer, but it also tolerates a null session helper.
     */
    public final boolean hasPlaybackInfo() {
        SessionHolder mjIdentity = globals.playerState.mediaSessionHelper;
        PlayerSettings resumePrefs = mjIdentity != null ? mjIdentity.showState.getSettings() : null;
        return resumePrefs != null && resumePrefs.isAutoPlay();
    }

    /**
     * True when the clamped current queue entry is marked available. An empty or missing queue
     * gives false.
     */
    public final boolean hasSubtitleTracks() {
        PlayerState state = this.globals.playerState;
        SessionHolder mjIdentity = state.mediaSessionHelper;
        PlayerSettings scrapePrefs = mjIdentity != null ? mjIdentity.showState.getSettings() : null;
        PlaybackQueue networkQueue = scrapePrefs != null ? scrapePrefs.getNetwork() : null;
        return networkQueue != null && !networkQueue.getEntries().isEmpty() && ((MediaEntry) networkQueue.getEntries().get(Math.max(0, Math.min(networkQueue.getCurrentIndex(), networkQueue.getEntries().size() - 1)))).getAvailable();
    }

    /**
     * Can run with or without a player. The player-related state is cleared only when one exists.
     */
    public final void release() {
        if (loadTask != null) { loadTask.close(); loadTask = null; }
        if (host.uiBinding.views.overlay != null) host.uiBinding.views.overlay.release();
        // Makes every id handed out before this call differ from the counter.
        requestCounter++;
        PlayerState playerState = this.globals.playerState;
        playerState.sessionHelper.removeCallbacks(playerState.resultFuture);
        // Clears the pending seek and load flag so that the next setup starts from scratch.
        pendingSeekUs = C.TIME_UNSET;
        loadInProgress = false;
        if (pendingRunnable != null) {
            this.globals.playerState.sessionHelper.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        CachingDataSourceFactory source = globals.playerState.mediaSource;
        // Drops any resource the caching factory is holding for a pending load.
        if (source != null) source.pendingResource.set(null);
        PlayerState playerState2 = this.globals.playerState;
        if (playerState2.player != null) {
            // Saved so that the next setupPlayer restores the user's track choices.
            if (playerState2.trackSelector != null)
                playerState2.trackParameters = playerState2.trackSelector.getParameters();
            // Must run before player.release, since it reads the live player.
            savePlayerState();
            this.globals.playerState.player.release();
            PlayerState playerState3 = this.globals.playerState;
            // With player null, the next setupPlayer builds a fresh one.
            playerState3.player = null;
            playerState3.streamInfo = null;
            CaptionSettings.speedTestPaused = false;
            this.globals.playerState.trackSelector = null;
            // Detached so that HLS chunk aborts no longer reach this controller.
            ChunkAbortNotifier.setListener(null);
            if (eventListener != null) {
                // The bandwidth listener keeps an empty reference instead of the released player.
                eventListener.playerRef = new WeakReference<>(null);
                this.globals.playerState.playbackInfo = null;
                eventListener = null;
            }
        }
    }

    /**
     * Keeps at most one pending dispatch: any earlier one is removed before the new one is posted
     * with the current request id. A delay of 0 or less posts it without delay.
     */
    public final void scheduleDelayedTask(long delay) {
        DispatchRunnable runnable = pendingRunnable;
        PlayerState playerState = this.globals.playerState;
        if (runnable != null) {
            playerState.sessionHelper.removeCallbacks(runnable);
            pendingRunnable = null;
        }

        int myId = requestCounter;
        DispatchRunnable newRunnable = new DispatchRunnable(this, myId, 10);
        pendingRunnable = newRunnable;

        long delayMs = delay;
        PlayerState targetState = this.globals.playerState;
        if (delayMs > 0) {
            targetState.sessionHelper.postDelayed(newRunnable, delayMs);
        } else {
            targetState.sessionHelper.post(newRunnable);
        }
    }

    /**
     * Records playWhenReady in ended, the window index in errorCount and the content position in
     * bufferedPosition, raised to at least 0. Does nothing when no player exists.
     */
    public final void savePlayerState() {
        PlayerState playerState = this.globals.playerState;
        if (playerState.player != null) {
            playerState.ended = playerState.player.getPlayWhenReady();
            this.globals.playerState.errorCount = this.globals.playerState.player.getCurrentWindowIndex();
            this.globals.playerState.bufferedPosition = Math.max(0L, this.globals.playerState.player.getContentPosition());
        }
    }
}
