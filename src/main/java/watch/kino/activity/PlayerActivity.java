/*
 * Hosts the full-screen video player: it builds the media data-source chain, binds the player
 * views and controls, and hands playback, gestures, statistics, track menus, errors and episode
 * loading to helper controllers. All the helpers share one AppGlobals instance and one
 * PlayerControls view holder. Player setup and release follow the API-level split: onStart/onStop
 * on API 24 and above, onResume/onPause below that. Resume data (track parameters, auto-play flag,
 * window, position) goes through the saved-state Bundle. Progress, watch-next history and a result
 * Intent are written when playback stops or the screen is left. Key events, picture-in-picture
 * entry, playback errors and the on-screen buttons are handled here, mostly by calling into the
 * helpers.
 */
package watch.kino.activity;

import watch.kino.R;
import app.logging.DebugLog;

import graphics.Sizes;

import app.controls.ControlClickListener;
import app.controls.ControlsController;
import app.controls.ControlsListener;
import app.controls.DismissHandler;
import app.controls.GestureTouchListener;
import app.controls.LongPressListener;
import app.controls.MenuItemClickListener;
import app.controls.PlayerControls;
import app.controls.PlayerErrorHandler;
import app.controls.PlayerGestureListener;
import app.controls.PopupDismissTimer;
import app.controls.ProgressListener;
import app.controls.ScrubListener;
import app.controls.SeekGestureController;
import app.controls.SettingsDialogClickListener;
import app.controls.SkipButtonController;
import app.controls.StatsOverlay;
import app.controls.TrackSettingsController;

import app.listeners.PositionConsumer;
import app.listeners.ViewActionClickListener;

import app.kino.ui.ViewRunnable;

import app.player.AppGlobals;
import app.player.BackPressListener;
import app.player.DataSourceFactory;
import app.player.EpisodeLoader;
import app.player.PlaybackController;
import app.player.PlaybackErrorHandler;
import app.player.PlaybackSettings;
import app.player.PlayerActivityHelper;
import app.player.PlayerState;
import app.player.PlayerActivityTask;

import app.download.SeekPreviewCache;

import app.tv.WatchNextHelper;


import app.util.AppUtils;
import app.util.PlaybackUtils;

import toast.Toaster;

import stats.StatisticsMode;

import app.prefs.ControlsPreferences;






import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import app.intent.IntentExtras;

import app.session.SessionHolder;

import android.app.Activity;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Rational;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.OptIn;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tubitv.ui.TubiLoadingView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import watch.kino.App;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaEntry;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlayerSettings;
import watch.kino.model.ShowState;
import watch.kino.player.CachingDataSourceFactory;
import watch.kino.player.CaptionSettings;
import watch.kino.player.CueOverlayView;
import watch.kino.player.PlayerBinder;
import watch.kino.player.PlaybackGraphsView;
import watch.kino.player.PlaybackLoadErrorPolicy;
import watch.kino.player.ThroughputTracker;
import watch.kino.player.ThroughputTransferListener;
import watch.kino.player.ThumbnailScrubber;

/**
 * Opts into media3 APIs marked UnstableApi, which this class and its helpers use for data sources,
 * caches and track selection.
 */
@OptIn(markerClass = UnstableApi.class)
public class PlayerActivity extends AppCompatActivity
        implements View.OnClickListener, PlayerControlView.VisibilityListener, BackPressListener, ControlsListener {
    public static final int DEFAULT_VALUE;
    /**
     * The single state object shared by every helper built in the constructor; its playerState and
     * playbackSettings carry data between lifecycle callbacks and the controllers.
     */
    public final AppGlobals state = new AppGlobals();
    public final SeekGestureController gestureHandler;
    public final TrackSettingsController trackMenu;
    public final StatsOverlay overlayController;
    public final PlayerActivityHelper resumeHelper;
    public final PlayerErrorHandler dialogHolder;
    public final PlaybackController playbackController;
    public final EpisodeLoader sessionHelper;
    public final ControlsController uiBinding;
    public final PlaybackErrorHandler errorPresenter;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Every helper gets this activity, the shared state (or its playerState), and this activity as
     * listener; the four UI controllers also share one PlayerControls, so views bound in onCreate
     * are visible to all of them.
     */
    public PlayerActivity() {
        PlayerControls uiController = new PlayerControls();
        this.uiBinding = new ControlsController(this, this.state, uiController, this);
        this.gestureHandler = new SeekGestureController(this, this.state, uiController, this);
        this.overlayController = new StatsOverlay(this, this.state, uiController, this);
        this.trackMenu = new TrackSettingsController(this, this.state, uiController, this);
        this.resumeHelper = new PlayerActivityHelper(this, this.state.playerState, this);
        this.playbackController = new PlaybackController(this, this.state, this);
        this.sessionHelper = new EpisodeLoader(this, this.state.playerState, this);
        this.dialogHolder = new PlayerErrorHandler(this, this.state, this);
        this.errorPresenter = new PlaybackErrorHandler(this, this.state.playerState, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean useLegacy;
        DebugLog.logVerbose();
        super.onCreate(savedInstanceState);
        // Only non-trailer launches are redirected when the legacy_player preference is on;
        // trailers always stay in this activity.
        if (android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("legacy_player", false) && !this.getIntent().getBooleanExtra("is_trailer", false)) {
            useLegacy = true;
        } else {
            useLegacy = false;
        }
        // The redirect forwards a copy of the launching intent, including its extras, and returns
        // before setContentView, so none of the view setup below runs on a finishing instance;
        // onStart and onResume then see isFinishing() and only call finish().
        if (useLegacy) {
            Intent intent = this.getIntent();
            this.startActivity(new Intent(intent).setClass(this, LegacyPlayerActivity.class));
            this.finish();
            return;
        }
        AppUtils.setNavigationBarBlack(this);
        AppGlobals appGlobals = this.state;
        // playerState.pending holds the trailer flag for this launch; it later decides whether the
        // one-time new-player dialog is shown.
        appGlobals.playerState.pending = this.getIntent() != null && this.getIntent().getBooleanExtra("is_trailer", false);
        // SessionHolder comes from a ViewModelProvider, so it survives configuration changes;
        // showState is parsed from the intent only when the holder has none, which keeps the
        // existing show state on recreation.
        SessionHolder sessionHolder = new ViewModelProvider(this).get(SessionHolder.class);
        PlayerState playerState = appGlobals.playerState;
        playerState.mediaSessionHelper = sessionHolder;
        SessionHolder holder = playerState.mediaSessionHelper;
        if (holder.showState == null) {
            holder.showState = IntentExtras.fromIntent(this.getIntent());
        }
        PlaybackController playbackController = this.playbackController;
        App application = (App) playbackController.activity.getApplication();
        // Builds the playback source chain from the inside out: HTTP factory, DataSourceFactory
        // wrapper, then DefaultDataSource.Factory, which also serves local and content URIs and
        // sends network URIs to the wrapped upstream.
        DefaultHttpDataSource.Factory factory = application.createHttpDataSourceFactory();
        DataSourceFactory upstreamFactory = new DataSourceFactory(playbackController, factory, 0);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(application, upstreamFactory);
        Cache cache = application.getDownloadCache();
        // Reads through the download cache with a FileDataSource. A null write sink means nothing
        // new is written to the cache. Flag 2 is media3's FLAG_IGNORE_CACHE_ON_ERROR, so a failing
        // cache read falls back to the upstream.
        CacheDataSource.Factory mediaSource = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(dataSourceFactory)
                .setCacheReadDataSourceFactory(new FileDataSource.Factory())
                .setCacheWriteDataSinkFactory(null)
                .setFlags(2);
        AppGlobals appGlobals2 = playbackController.globals;
        ThroughputTracker throughputTracker = appGlobals2.playerState.analytics;
        // The tracker and the adapter built from the playback controller feed a transfer listener,
        // and the outer DataSourceFactory wraps the cache factory with it so every transfer passes
        // through the tracker.
        androidx.media3.datasource.a adapter = new androidx.media3.datasource.a(playbackController, 19);
        ThroughputTransferListener transferListener = new ThroughputTransferListener(throughputTracker, adapter);
        DataSourceFactory trackedFactory = new DataSourceFactory(mediaSource, transferListener, 1);
        // The resulting factory is stored on playerState, where the playback controller can take
        // it when it builds the player.
        playerState.mediaSource = new CachingDataSourceFactory(this, trackedFactory);
        // Installs the app's shared CookieManager as the process-wide default only when a
        // different handler is set, so HTTP connections that use the default handler share its
        // cookies.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        CookieManager cookieManager = AppGlobals.cookieManager;
        if (cookieHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        this.setContentView(R.layout.activity_player);

        ControlsController uiC = this.uiBinding;
        PlayerActivity activity = uiC.activity;
        AppGlobals globals = uiC.playerState;
        PlayerControls views = uiC.views;
        // The skip-button controller needs the same activity, state and views, so it is created
        // before any view listeners are attached.
        uiC.segmentsState = new SkipButtonController(activity, globals, views);
        View root = activity.findViewById(R.id.player_root);
        PlayerActivity listener = uiC.playerActivity;
        // The root, the player buttons and the retry button all report to this activity's onClick,
        // which dispatches by comparing the clicked view with the PlayerControls fields.
        root.setOnClickListener(listener);
        View braviaView = activity.findViewById(R.id.bravia_frame);
        String model = Build.MODEL;
        // On devices whose Build.MODEL starts with the given prefix, the root background is
        // transparent (0) and bravia_frame is shown; elsewhere the root is opaque black (-16777216
        // is 0xFF000000) and the frame is gone.
        root.setBackgroundColor(model.startsWith("BRAVIA") ? 0 : -16777216);
        braviaView.setVisibility(model.startsWith("BRAVIA") ? View.VISIBLE : View.GONE);
        views.loadingView = (TubiLoadingView) activity.findViewById(R.id.player_loading);
        views.titleText = (TextView) activity.findViewById(R.id.title);
        // The field names don't match the bound views: previousButton holds the resize control,
        // nextButton the speed control, fullscreenButton the settings control, playButton the
        // statistics control and settingsButton the retry button; onClick relies on this mapping.
        views.previousButton = (ImageButton) activity.findViewById(R.id.video_resize);
        views.previousButton.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_player_resize, null));
        views.previousButton.setOnClickListener(listener);
        views.nextButton = (ImageButton) activity.findViewById(R.id.speed_button);
        views.nextButton.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_player_speed, null));
        views.nextButton.setOnClickListener(listener);
        views.fullscreenButton = (ImageButton) activity.findViewById(R.id.settings_button);
        views.fullscreenButton.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_player_settings, null));
        views.fullscreenButton.setOnClickListener(listener);
        views.playButton = (ImageButton) activity.findViewById(R.id.stats_button);
        views.playButton.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_player_stats, null));
        views.playButton.setOnClickListener(listener);
        views.settingsButton = (Button) activity.findViewById(R.id.retry_button);
        views.settingsButton.setOnClickListener(listener);
        views.qualityButton = (Button) activity.findViewById(R.id.quality_button);
        views.audioButton = (Button) activity.findViewById(R.id.audio_button);
        views.subtitleButton = (Button) activity.findViewById(R.id.subtitle_button);
        views.qualityButton.setOnClickListener(listener);
        views.audioButton.setOnClickListener(listener);
        views.subtitleButton.setOnClickListener(listener);
        views.controlsLayout = (LinearLayout) activity.findViewById(R.id.controls_container);
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.controls_row);
        views.contentView = activity.findViewById(R.id.player_content);
        views.progressContainer = activity.findViewById(R.id.stats_panel);
        views.timeText = (TextView) activity.findViewById(R.id.stats_text);
        views.debugPanel = activity.findViewById(R.id.stats_debug);
        views.graphsView = (PlaybackGraphsView) activity.findViewById(R.id.stats_graphs);
        views.posterView = (ImageView) activity.findViewById(R.id.stats_qr);
        View statsView = activity.findViewById(R.id.stats_panel);
        PlaybackSettings statsSettings = globals.playbackSettings;
        // Starting statistics mode: 2 if the user once opened the panel, otherwise 1; a stored
        // statistic_mode string overrides it, and an unparsable value keeps the default because
        // IllegalArgumentException is ignored.
        String mode = PreferenceManager.getDefaultSharedPreferences(activity).getString("statistic_mode", null);
        boolean always = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("statistic_always", false);
        int statsMode;
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("statistic_shown_by_user", false)) {
            statsMode = 2;
        } else {
            statsMode = 1;
        }
        if (mode != null) {
            try {
                statsMode = StatisticsMode.fromPreferenceValue(mode);
            } catch (IllegalArgumentException e) {}
        }
        // The mode is stored in playbackSettings.repeatMode. With statistic_always on, modes 1 and
        // 2 are promoted to 3; for example, a stored mode 1 with the flag on becomes 3, while mode
        // 3 stays 3 whatever the flag.
        statsSettings.repeatMode = always && (statsMode == 1 || statsMode == 2) ? 3 : statsMode;
        // In mode 1 the statistics panel starts hidden; other modes leave its layout visibility
        // unchanged.
        if (statsView != null && globals.playbackSettings.repeatMode == 1) {
            statsView.setVisibility(View.GONE);
        }
        // The statistics text is made non-clickable and non-focusable so touches reach the panel's
        // long-press listener instead of the text.
        View timeView = activity.findViewById(R.id.stats_text);
        if (timeView != null) {
            timeView.setClickable(false);
            timeView.setFocusable(false);
        }
        int scaledTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        long longPressTimeout = ViewConfiguration.getLongPressTimeout();
        if (statsView != null) {
            // The long-press listener uses the system long-press timeout and scaled touch slop, so
            // movement beyond the slop is not treated as a press.
            statsView.setOnTouchListener(new LongPressListener(uiC, longPressTimeout, scaledTouchSlop));
        }
        views.playerView = (PlayerView) activity.findViewById(R.id.player_view);
        // The stock media3 subtitle view is taken out of the hierarchy; cues are drawn by the
        // CueOverlayView added next.
        View removedView = activity.findViewById(R.id.exo_subtitles);
        if (removedView != null) {
            ((ViewGroup) removedView.getParent()).removeView(removedView);
        }
        CueOverlayView overlayFrame = new CueOverlayView(activity);
        views.statsHelper = overlayFrame;
        // Both overlays go in at child index 1 with MATCH_PARENT (-1) size; the PlayerBinder is
        // added second at the same index, so it ends up below the cue overlay.
        views.playerView.addView(overlayFrame, 1, new FrameLayout.LayoutParams(-1, -1));
        PlayerView playerView = views.playerView;
        ProgressListener progressListener = new ProgressListener(uiC);
        PlayerBinder cueOverlay = new PlayerBinder(playerView, progressListener);
        uiC.adapter = cueOverlay;
        views.playerView.addView(cueOverlay, 1, new FrameLayout.LayoutParams(-1, -1));
        // loadingContainer is the controller view; onDestroy cancels its animations through this
        // reference.
        views.loadingContainer = views.playerView.findViewById(R.id.exo_controller);
        views.playerView.setControllerVisibilityListener(listener);
        views.playerView.requestFocus();

        // On recreation, track parameters come from the saved bundle, or defaults when none were
        // saved; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            Bundle snapState = savedInstanceState.getBundle("track_selector_parameters");
            if (snapState != null) {
                playerState.trackParameters = DefaultTrackSelector.Parameters.fromBundle(snapState);
            } else {
                playerState.trackParameters = new DefaultTrackSelector.Parameters.Builder(this).build();
            }
            playerState.ended = savedInstanceState.getBoolean("auto_play");
            playerState.errorCount = savedInstanceState.getInt("window");
            playerState.bufferedPosition = savedInstanceState.getLong("position");
            long position = playerState.bufferedPosition;
            // Only a real position restores playback: it must be above zero and not TIME_UNSET
            // (-9223372036854775807). A window index of -1 leaves the current windowIndex
            // unchanged.
            if (position > 0L && position != -9223372036854775807L) {
                playerState.contentPosition = position;
                int index = playerState.errorCount;
                if (index != -1) {
                    playerState.windowIndex = index;
                }
            }
        } else {
            // A fresh launch starts with auto-play on, no window (-1) and TIME_UNSET position, the
            // same reset onNewIntent applies.
            playerState.trackParameters = new DefaultTrackSelector.Parameters.Builder(this).build();
            PlayerState startState = playbackController.globals.playerState;
            startState.ended = true;
            startState.errorCount = -1;
            startState.bufferedPosition = -9223372036854775807L;
        }
        // The resume helper reads from the saved state on recreation and from the launch intent's
        // extras on first start.
        Bundle state = savedInstanceState == null ? this.getIntent().getExtras() : savedInstanceState;
        this.resumeHelper.restoreFromBundle(state);

        int swipeSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        DefaultTimeBar bar = (DefaultTimeBar) activity.findViewById(R.id.exo_progress);
        // Each D-pad step on the time bar moves 60000 ms, one minute.
        bar.setKeyTimeIncrement(60000L);
        View durationView = (TextView) activity.findViewById(R.id.exo_duration);
        if (durationView != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // showRemainingTime is read only when the layout has a duration view; on television
            // the view also becomes focusable with a focus background.
            uiC.showRemainingTime = prefs.getBoolean("player_remaining_time", false);
            if (AppUtils.isTelevision(activity)) {
                durationView.setFocusable(true);
                durationView.setBackgroundResource(R.drawable.duration_focus_background);
            }
            durationView.setOnClickListener(new ViewActionClickListener(uiC, prefs, 13));
            PlayerControlView controlView = (PlayerControlView) views.playerView.findViewById(R.id.exo_controller);
            if (controlView != null) {
                controlView.setProgressUpdateListener(new ProgressListener(uiC));
            }
        }
        // Preview sources depend on whether playback is offline and whether the current queue
        // entry has finished downloading.
        boolean offline = listener.playbackController.isOfflinePlayback();
        PlayerSettings playerSettings = globals.playerState.mediaSessionHelper.showState.getSettings();
        PlayerState currentState = globals.playerState;
        PlaybackQueue queue;
        if (playerSettings != null) {
            queue = currentState.mediaSessionHelper.showState.getSettings().getNetwork();
        } else {
            queue = null;
        }
        MediaEntry entry;
        if (queue != null && !queue.getEntries().isEmpty()) {
            // The queue's current index is clamped into the entry list; for example, currentIndex
            // 7 with 5 entries picks index 4, and a negative index picks 0.
            entry = (MediaEntry) queue.getEntries().get(Math.max(0, Math.min(queue.getCurrentIndex(), queue.getEntries().size() - 1)));
        } else {
            entry = null;
        }
        // A finished download leaves a ".done" marker next to its files.
        boolean downloaded = offline && entry != null
                && SeekPreviewCache.getPreviewFile((App) activity.getApplication(), entry.getId(), ".done").exists();
        CacheDataSource.Factory previewFactory;
        // Offline without a finished download: previews read only from the download cache (null
        // upstream, flags 0).
        if (offline && !downloaded) {
            App app = (App) activity.getApplication();
            previewFactory = new CacheDataSource.Factory().setCache(app.getDownloadCache()).setUpstreamDataSourceFactory(null)
                    .setCacheReadDataSourceFactory(new FileDataSource.Factory()).setCacheWriteDataSinkFactory(null)
                    .setFlags(0);
        } else {
            // Otherwise an online session reads the stream cache with an HTTP upstream and ignores
            // cache errors (flag 2), and a finished offline download reads the download cache with
            // no upstream; both use App.CACHE_KEY_FACTORY for cache keys.
            App app = (App) activity.getApplication();
            DefaultDataSource.Factory upstream;
            if (offline) {
                upstream = null;
            } else {
                DefaultHttpDataSource.Factory httpFactory = app.createHttpDataSourceFactory();
                upstream = new DefaultDataSource.Factory(app, httpFactory);
            }
            Cache previewCache = offline ? app.getDownloadCache() : app.getStreamCache();
            previewFactory = new CacheDataSource.Factory().setCache(previewCache).setUpstreamDataSourceFactory(upstream)
                    .setCacheReadDataSourceFactory(new FileDataSource.Factory()).setCacheWriteDataSinkFactory(null)
                    .setFlags(offline ? 0 : 2).setCacheKeyFactory(App.CACHE_KEY_FACTORY);
        }
        // A second, online-only factory is passed to the scrubber; offline it is null.
        CacheDataSource.Factory onlineFactory = offline ? null : ((App) activity.getApplication()).createCacheDataSourceFactory(false);
        // Previews are enabled online or for finished downloads; stored thumbnails are only passed
        // for offline entries, online they are an empty list.
        boolean usePreview = !offline || downloaded;
        List previews = entry != null && offline ? entry.getThumbnails() : Collections.emptyList();
        View previewContainer = activity.findViewById(R.id.seek_preview);
        TextureView previewTexture = (TextureView) activity.findViewById(R.id.seek_preview_texture);
        ImageView previewImage = (ImageView) activity.findViewById(R.id.seek_preview_image);
        View previewFrame = activity.findViewById(R.id.seek_preview_frame);
        TextView previewTime = (TextView) activity.findViewById(R.id.seek_preview_time);
        // The scrubber draws seek previews into the listed views and is tied to the time bar;
        // onDestroy releases it.
        views.overlay = new ThumbnailScrubber(activity, previewFactory, onlineFactory, usePreview, previews, previewContainer,
                bar, previewTexture, previewImage, previewFrame, previewTime);
        bar.addListener(new ScrubListener(uiC));
        // The controller hides after 5000 ms without interaction.
        views.playerView.setControllerShowTimeoutMs(5000);
        SeekGestureController gestureController = listener.gestureHandler;
        PlayerGestureListener gestureListener = new PlayerGestureListener(gestureController);
        GestureDetector detector = new GestureDetector(activity, gestureListener);
        // The shared player state receives the screen width in pixels (in retryCount) and the
        // maximum music-stream volume (in playbackSpeed, stream type 3), next to the AudioManager
        // stored in playbackSettings.
        currentState.retryCount = activity.getResources().getDisplayMetrics().widthPixels;
        AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
        globals.playbackSettings.audioManager = audioManager;
        currentState.playbackSpeed = audioManager.getStreamMaxVolume(3);
        views.playerView.setClickable(true);
        // Swipe gestures on the player view are attached only when the swipe_off preference is
        // off.
        if (!PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getBoolean("swipe_off", false)) {
            views.playerView.setOnTouchListener(new GestureTouchListener(uiC, detector, swipeSlop));
        }
        activity.findViewById(R.id.back_button).setOnClickListener(new ControlClickListener(uiC, 0));
        SharedPreferences warningPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The new-player dialog appears once, on the first non-trailer start; the flag is saved
        // before showing, so it is not shown again even if this start is interrupted.
        if (!playerState.pending && !warningPrefs.getBoolean("new_player_warning_shown", false)) {
            warningPrefs.edit().putBoolean("new_player_warning_shown", true).apply();
            new AlertDialog.Builder(this).setTitle(R.string.new_player_warning_title).setMessage(R.string.new_player_warning_message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The trailer status is read before the state swap so it can be compared after it; track
        // parameters are reset only when that status changes between the old and new title.
        boolean oldIsTrailer = this.resumeHelper.hasTrailer();
        PlaybackController playbackController = this.playbackController;
        playbackController.release();
        PlayerState playerState = playbackController.globals.playerState;
        playerState.ended = true;
        playerState.errorCount = -1;
        playerState.bufferedPosition = -9223372036854775807L;
        this.setIntent(intent);
        AppGlobals appGlobals = this.state;
        appGlobals.playerState.mediaSessionHelper.showState = IntentExtras.fromIntent(intent);
        boolean newIsTrailer = intent.getBooleanExtra("is_trailer", false);
        PlayerState currentState = appGlobals.playerState;
        currentState.pending = newIsTrailer;
        if (oldIsTrailer != this.resumeHelper.hasTrailer()) {
            currentState.trackParameters = new DefaultTrackSelector.Parameters.Builder(this).build();
        }
        // These per-title flags are cleared, including inPictureInPicture, which onPlaybackError
        // uses to allow one software-decoder retry per title.
        currentState.seekPending = false;
        currentState.finished = false;
        currentState.inPictureInPicture = false;
        currentState.preparing = false;
        this.resumeHelper.restoreFromBundle(intent.getExtras());
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean inPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPictureMode, newConfig);
        // Entering picture-in-picture hides the controller and makes the statistics panel
        // invisible.
        this.state.playbackSettings.fullscreen = inPictureInPictureMode;
        if (inPictureInPictureMode) {
            ControlsController uiC = this.uiBinding;
            uiC.views.playerView.hideController();
            View progressContainer = uiC.activity.findViewById(R.id.stats_panel);
            progressContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onStart() {
        DebugLog.logVerbose();
        super.onStart();
        if (!this.isFinishing()) {
            AppGlobals appGlobals = this.state;
            StatsOverlay statsOverlay = this.overlayController;
            statsOverlay.refresh();
            // Once a second the statistics are refreshed on the main thread.
            TimeUnit unit = TimeUnit.SECONDS;
            // The interval ticks on the computation scheduler and is delivered on the main thread,
            // where PositionConsumer can touch views; errors go to RxJava's missing-error handler.
            Observable<Long> timer = Observable.interval(1L, 1L, unit, Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread());
            PositionConsumer positionConsumer = new PositionConsumer(this);
            Disposable trackSelector = timer.subscribe(positionConsumer, Functions.ON_ERROR_MISSING);
            appGlobals.playbackSettings.trackSelector = trackSelector;
            // Above API 23 the player is built here and released in onStop, so it stays alive in
            // multi-window mode while the activity is visible but paused.
            if (Util.SDK_INT > 23) {
                this.playbackController.setupPlayer();
                this.uiBinding.resume();
            }
            return;
        }
        // A finishing instance (for example after the legacy redirect) only calls finish again.
        this.finish();
    }

    @Override
    public final void onResume() {
        long now = System.currentTimeMillis();
        AppGlobals appGlobals = this.state;
        // Session age in whole seconds since playerState.createdAt; for example, createdAt five
        // hours ago gives 18000, which is above 14400 and closes the screen.
        long duration = (now - appGlobals.playerState.createdAt) / 1000L;
        DebugLog.logVerbose();
        if (!this.isFinishing()) {
            PlayerState playerState = appGlobals.playerState;
            // Sessions older than four hours are closed.
            if (duration > 14400L) {
                DebugLog.logVerbose(duration);
                // onBackPressed leads to finishWithResult on phones, or on television when the
                // controller isn't showing; super.onResume still runs after it, as the Activity
                // contract requires.
                this.onBackPressed();
            }
            super.onResume();
            ControlsController uiC = this.uiBinding;
            // Covers API 23 and below, where onStart doesn't set up the player, and newer devices
            // where the player was released or never created.
            if (Util.SDK_INT <= 23 || playerState.player == null) {
                this.playbackController.setupPlayer();
                uiC.resume();
            }
            Activity activity = uiC.activity;
            // The window's current brightness is saved in playbackSettings.volume before being
            // forced to 1.0; onPause restores it.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("max_brightness", false)) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                uiC.playerState.playbackSettings.volume = attrs.screenBrightness;
                attrs.screenBrightness = 1.0F;
                activity.getWindow().setAttributes(attrs);
            }
            // System UI is hidden again on every resume.
            uiC.hideSystemUi();
            return;
        }
        this.finish();
    }

    @Override
    public final void onPause() {
        DebugLog.logVerbose();
        super.onPause();
        ControlsController uiC = this.uiBinding;
        AppGlobals globals = uiC.playerState;
        // -1 marks that no brightness is saved; restoring resets it to -1 so a second pause
        // doesn't apply it again.
        if (globals.playbackSettings.volume != -1.0F) {
            Activity activity = uiC.activity;
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            PlaybackSettings settings = globals.playbackSettings;
            attrs.screenBrightness = settings.volume;
            settings.volume = -1.0F;
            activity.getWindow().setAttributes(attrs);
        }
        // The position and window index go into playerState so setup after resume can continue
        // from them.
        if (!this.isFinishing()) {
            PlayerState playerState = this.state.playerState;
            Player player = playerState.player;
            if (player != null) {
                playerState.contentPosition = player.getCurrentPosition();
                playerState.windowIndex = playerState.player.getCurrentWindowIndex();
                this.recordHistory();
            }
        }
        // On API 23 and below the player is released in onPause instead of onStop, mirroring the
        // setup in onResume.
        if (Util.SDK_INT <= 23) {
            PlayerBinder cueOverlay = uiC.adapter;
            if (cueOverlay != null) {
                cueOverlay.release();
            }
            SkipButtonController segments = uiC.segmentsState;
            if (segments != null) {
                segments.reset();
            }
            PlayerView playerView = uiC.views.playerView;
            if (playerView != null) {
                playerView.onPause();
            }
            this.playbackController.release();
        }
    }

    @Override
    public final void onStop() {
        EpisodeLoader loader = this.sessionHelper;
        // Pending episode loads are cancelled and the details-loading flag is cleared so a later
        // start can load again.
        loader.lock.cancelAll();
        loader.state.detailsLoading = false;
        DebugLog.logVerbose();
        AppGlobals appGlobals = this.state;
        MediaSession session = appGlobals.playerState.mediaSession;
        PlayerState playerState = appGlobals.playerState;
        // The media session is released and its field cleared.
        if (session != null) {
            session.release();
            playerState.mediaSession = null;
        }
        // While the activity isn't finishing, the position is saved with endOfVideo false and
        // history is recorded; a finishing activity has already done this in finishWithResult.
        if (!this.isFinishing()) {
            Player player = playerState.player;
            if (player != null) {
                playerState.contentPosition = player.getCurrentPosition();
                playerState.windowIndex = playerState.player.getCurrentWindowIndex();
                this.saveProgress(false);
                this.recordHistory();
            }
        }
        PlaybackSettings playbackSettings = appGlobals.playbackSettings;
        // Stopping while in picture-in-picture closes the player through onBackPressed, which on
        // phones finishes with result "user".
        if (playbackSettings.fullscreen) {
            this.onBackPressed();
        }
        if (Util.SDK_INT > 23) {
            ControlsController uiC = this.uiBinding;
            PlayerBinder cueOverlay = uiC.adapter;
            if (cueOverlay != null) {
                cueOverlay.release();
            }
            SkipButtonController segments = uiC.segmentsState;
            if (segments != null) {
                segments.reset();
            }
            PlayerView playerView = uiC.views.playerView;
            if (playerView != null) {
                playerView.onPause();
            }
            this.playbackController.release();
        }
        // Disposes the one-second timer subscribed in onStart; super.onStop runs last, after all
        // teardown.
        Disposable trackSelector = playbackSettings.trackSelector;
        if (trackSelector != null) {
            trackSelector.dispose();
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        DebugLog.logVerbose();
        // Removing all callbacks and messages from the shared handlers keeps queued work, such as
        // the error retry posted in onPlaybackError, from running after destruction.
        this.state.playerState.sessionHelper.removeCallbacksAndMessages(null);
        EpisodeLoader loader = this.sessionHelper;
        loader.lock.close();
        loader.state.detailsLoading = false;
        // These static targets are cleared so the class no longer holds references to this
        // activity's objects.
        PlaybackLoadErrorPolicy.reconnectTarget = null;
        PlaybackLoadErrorPolicy.subtitleErrorTarget = null;
        PlayerActivityHelper helper = this.resumeHelper;
        helper.loadState.close();
        helper.state.hasStarted = false;
        PlayerErrorHandler errorHandler = this.dialogHolder;
        AppCompatDialog dialog = errorHandler.dialog;
        if (dialog != null) {
            dialog.dismiss();
            errorHandler.dialog = null;
        }
        ControlsController uiC = this.uiBinding;
        PlayerBinder cueOverlay = uiC.adapter;
        if (cueOverlay != null) {
            cueOverlay.release();
        }
        SkipButtonController segments = uiC.segmentsState;
        if (segments != null) {
            segments.reset();
        }
        // Message 4, posted by the resize button, and other queued work on the controls handler
        // are dropped here.
        uiC.handler.removeCallbacksAndMessages(null);
        ThumbnailScrubber overlay = uiC.views.overlay;
        if (overlay != null) {
            overlay.release();
        }
        PlayerControls views = uiC.views;
        View contentView = views.contentView;
        if (contentView != null) {
            contentView.animate().cancel();
        }
        View loadingContainer = views.loadingContainer;
        if (loadingContainer != null) {
            loadingContainer.animate().cancel();
        }
        PlayerView playerView = views.playerView;
        if (playerView != null) {
            // Detaching the player from PlayerView leaves the view with no player reference.
            playerView.setPlayer(null);
        }
        StatsOverlay statsOverlay = this.overlayController;
        statsOverlay.mainHandler.removeCallbacksAndMessages(null);
        View overlayView = statsOverlay.views.progressContainer;
        if (overlayView != null) {
            overlayView.animate().cancel();
        }
        TrackSettingsController menuManager = this.trackMenu;
        AppCompatDialog maybeDialog = menuManager.dialog;
        if (maybeDialog != null) {
            maybeDialog.dismiss();
        }
        // The track-menu dialog fields are cleared even when no dialog was showing.
        menuManager.dialog = null;
        menuManager.dialogWindow = null;
        super.onDestroy();
        // Cleared after super.onDestroy; onStop has already disposed this timer.
        this.state.playbackSettings.trackSelector = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlaybackController playbackController = this.playbackController;
        PlayerState playerState = playbackController.globals.playerState;
        DefaultTrackSelector trackSelector = playerState.trackSelector;
        // Live selector parameters win over the stored copy, so choices made in the track menus
        // survive recreation.
        if (trackSelector != null) {
            playerState.trackParameters = trackSelector.getParameters();
        }
        playbackController.savePlayerState();
        PlayerState currentState = this.state.playerState;
        // The other three fields are written after savePlayerState runs on the controller.
        outState.putBundle("track_selector_parameters", currentState.trackParameters.toBundle());
        outState.putBoolean("auto_play", currentState.ended);
        outState.putInt("window", currentState.errorCount);
        outState.putLong("position", currentState.bufferedPosition);
        this.resumeHelper.saveToBundle(outState);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored; only the first
        // result is checked, and 0 is PERMISSION_GRANTED.
        if (grantResults.length == 0) return;
        if (grantResults[0] == 0) {
            this.playbackController.setupPlayer();
        } else {
            this.showToast(this, this.getString(R.string.permission_denied));
            this.finish();
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!AppUtils.isTelevision(this) && !this.isFinishing()) {
            // Picture-in-picture accepts aspect ratios only between 100:239 and 239:100, so these
            // two ratios are the clamp limits.
            Rational landscape = new Rational(239, 100);
            Rational portrait = new Rational(100, 239);
            if (Build.VERSION.SDK_INT >= 24 && this.getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
                AppGlobals appGlobals = this.state;
                if (appGlobals.playerState.player != null && appGlobals.playerState.player.getPlaybackState() == 3) {

                    if (Build.VERSION.SDK_INT >= 26) {
                        Format videoSize = appGlobals.playerState.player.getVideoFormat();
                        PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                        if (videoSize != null) {
                            // For example, 1920x1080 gives 1.78 and is kept, while 3840x1200 gives
                            // 3.2 and is replaced by 239:100. With no video format, the builder
                            // has no aspect ratio.
                            Rational aspectRatio = new Rational(videoSize.width, videoSize.height);
                            float ratio = aspectRatio.floatValue();
                            if (ratio > landscape.floatValue()) {
                                aspectRatio = landscape;
                            } else if (ratio < portrait.floatValue()) {
                                aspectRatio = portrait;
                            }
                            pipBuilder.setAspectRatio(aspectRatio);
                        }
                        this.enterPip(pipBuilder.build());
                    } else {
                        // On API 24 and 25 the parameterless picture-in-picture call is used.
                        this.enterPip(null);
                    }
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (AppUtils.isTelevision(this)) {
            ControlsController uiC = this.uiBinding;
            PlayerView playerView = uiC.views.playerView;
            if (playerView != null && playerView.isControllerFullyVisible()) {
                uiC.views.playerView.hideController();
                return;
            }
        }
        DebugLog.logVerbose();
        // Ends playback with reason "user"; finishWithResult saves progress and sets the result
        // Intent.
        this.finishWithResult("user");
    }

    /**
     * Shows or hides the loading animation; repeated calls with the same argument skip the start
     * or clear step because loadingView.o is set when the animation starts and cleared when it
     * stops.
     */
    public final void setLoadingVisible(boolean visible) {
        PlayerControls views = this.uiBinding.views;
        TubiLoadingView loadingView = views.loadingView;
        if (visible) {
            if (!loadingView.o) {
                loadingView.n.setDuration(loadingView.m);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingView.n);
                loadingView.o = true;
            }
        } else if (loadingView.o) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
            loadingView.o = false;
        }
        // After hiding, this last call leaves the view INVISIBLE rather than GONE, so it keeps its
        // layout space.
        views.loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        this.uiBinding.onVisibilityChanged(visibility);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        ControlsController uiC = this.uiBinding;
        SkipButtonController segments = uiC.segmentsState;
        if (segments != null) {
            int code = event.getKeyCode();
            View btnSkip = segments.skipButton;
            // DPAD_CENTER (23), ENTER (66) and NUMPAD_ENTER (160) go to a focused skip button
            // first; if it consumes them, nothing else sees the key.
            if (btnSkip.hasFocus() && (code == 23 || code == 66 || code == 160) &&
                btnSkip.dispatchKeyEvent(event)) {
                return true;
            }
        }

        // stop_on_click is read on every key event, so a preference change applies without
        // restarting.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean stopOnClick = prefs.getBoolean("stop_on_click", false);

        PlayerControls views = uiC.views;
        PlayerView playerView = views.playerView;
        boolean overlayVisible = (playerView != null) && playerView.isControllerFullyVisible();

        // KEYCODE_BACK (4): on television, a visible controller is hidden on key-down and the
        // matching key-up is consumed; otherwise the event goes to the framework.
        if (event.getKeyCode() == 4) {
            if (AppUtils.isTelevision(this)) {
                if (event.getAction() == 0) {
                    if (overlayVisible) {
                        views.playerView.hideController();
                        return true;
                    }
                } else if (event.getAction() == 1 && overlayVisible) {
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            // On phones Back acts on key-up only, and both the down and up events are consumed.
            if (event.getAction() == 1) {
                this.onBackPressed();
            }
            return true;
        }

        AppGlobals appGlobals = this.state;
        // With stop_on_click on and the controller hidden, DPAD_CENTER key-down becomes a
        // MEDIA_PLAY_PAUSE (85) key-down sent to PlayerView.
        if (appGlobals.playerState.player != null && !overlayVisible
                && event.getAction() == 0 && stopOnClick && event.getKeyCode() == 23) {
            KeyEvent playPauseKey = new KeyEvent(0, 85);
            return views.playerView.dispatchKeyEvent(playPauseKey);
        }

        PlayerState playerState = appGlobals.playerState;
        if (playerState.player != null && !overlayVisible) {
            if (event.getAction() == 0) {
                // While the controller is hidden, DPAD_RIGHT (22) jumps 10000 ms forward and
                // DPAD_LEFT (21) jumps back; the matching key-up events are consumed as well.
                if (event.getKeyCode() == 22) {
                    Player p = playerState.player;
                    p.seekTo(p.getContentPosition() + 10000L);
                    return true;
                }
                if (event.getKeyCode() == 21) {
                    Player p = playerState.player;
                    long current = p.getContentPosition();
                    long step = this.playbackController.getSeekBackIncrement();
                    // The back step is the controller's seek-back increment when it exceeds 3000
                    // ms, else 10000 ms, and the target never goes below 0; for example, at 4000
                    // ms with a 5000 ms step the target is 0.
                    long newPos = Math.max(0L, current - (step > 3000L ? step : 10000L));
                    p.seekTo(newPos);
                    return true;
                }
            }
            else if (event.getKeyCode() == 22 || event.getKeyCode() == 21) {
                return true;
            }
        }

        // Unhandled keys go to PlayerView first and reach the activity only if the view doesn't
        // consume them.
        if (!views.playerView.dispatchKeyEvent(event)) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    // Three quick taps on the visible statistics panel hide it.
    public final boolean handleStatsTouch() {
        // Returns true only on the tap that completes a triple tap; a hidden or missing panel
        // resets the count.
        StatsOverlay statsOverlay = this.overlayController;
        View progress = statsOverlay.views.progressContainer;
        boolean handled = false;
        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            long now = SystemClock.uptimeMillis();
            // Taps within 600 ms of the previous one extend the run; for example, taps at 0, 400
            // and 900 ms count 1, 2, 3, while a gap of 700 ms restarts the count at 1.
            if (now - statsOverlay.lastBufferMs <= 600L) {
                statsOverlay.pendingCount++;
            } else {
                statsOverlay.pendingCount = 1;
            }
            statsOverlay.lastBufferMs = now;
            if (statsOverlay.pendingCount >= 3) {
                View current = statsOverlay.views.progressContainer;
                if (current != null && current.getVisibility() == View.VISIBLE) {
                    current.animate().cancel();
                    current.setVisibility(View.GONE);
                    statsOverlay.pendingCount = 0;
                }
                // muted and lastDismissMs are set once three taps arrive, even if the panel was hidden
                // meanwhile. The count is reset here only when a visible panel is hidden.
                statsOverlay.controller.playbackSettings.muted = true;
                statsOverlay.lastDismissMs = System.currentTimeMillis();
                handled = true;
            }
        } else {
            statsOverlay.pendingCount = 0;
        }
        return handled;
    }

    /**
     * Saves the position, tries a supported fallback format or one software-decoder retry, shows a
     * toast matching the chosen path, and posts a restart task to the shared handler.
     */
    public final void onPlaybackError(ExoPlaybackException error) {
        PlaybackErrorHandler handler = this.errorPresenter;
        boolean softwareFallback = false;
        DebugLog.info();
        PlayerState playerState = handler.state;
        Player player = playerState.player;
        if (player != null) {
            // Both values are clamped to zero or above so the restart never seeks to a negative
            // position or window.
            playerState.contentPosition = Math.max(0L, player.getContentPosition());
            playerState.windowIndex = Math.max(0, playerState.player.getCurrentWindowIndex());
        }
        // A fallback format is tried only when the failing format is not FORMAT_HANDLED (4), that
        // is, when the device reports it unsupported.
        boolean switchTrack = error.rendererFormatSupport != 4 && handler.selectFallbackFormat(error);
        // Error type 1 is a renderer error; a video renderer failure earns one software-decoder
        // attempt per title, tracked by playerState.inPictureInPicture, which onNewIntent clears.
        if (!switchTrack && error.type == 1) {
            Format rendererFormat = error.rendererFormat;
            if (rendererFormat != null && MimeTypes.isVideo(rendererFormat.sampleMimeType) && !playerState.inPictureInPicture) {
                softwareFallback = true;
            }
        }
        if (softwareFallback) {
            playerState.inPictureInPicture = true;
        }
        String message;
        // The toast text has three variants: track switch, decoder failure (with codec name) when
        // no recovery path was chosen, and software-decoder retry.
        if (switchTrack) {
            message = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0434\u0435\u043a\u043e\u0434\u0435\u0440\u0430. \u041f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u043d\u0430 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u044b\u0439 \u0432\u0438\u0434\u0435\u043e\u0442\u0440\u0435\u043a\u2026";
        } else if (!softwareFallback) {
            StringBuilder builder = new StringBuilder();
            Throwable cause = error.getCause();
            String codecName;
            // Walks the cause chain to the first MediaCodecDecoderException and takes its codec
            // name; the name stays null if the chain ends or that exception has no codec info.
            while (true) {
                codecName = null;
                if (cause == null) {
                    break;
                }
                if (!(cause instanceof MediaCodecDecoderException)) {
                    cause = cause.getCause();
                    continue;
                }
                MediaCodecInfo codecInfo = ((MediaCodecDecoderException) cause).codecInfo;
                if (codecInfo != null) {
                    codecName = codecInfo.name;
                }
                break;
            }
            message = builder.append(
                    codecName == null
                    ? "\u0421\u0431\u043e\u0439 \u0434\u0435\u043a\u043e\u0434\u0435\u0440\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430"
                    : "\u0421\u0431\u043e\u0439 \u0434\u0435\u043a\u043e\u0434\u0435\u0440\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 (" +
                    codecName + ")").append(
                    ". \u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430\u0435\u043c \u043f\u043b\u0435\u0435\u0440\u2026").toString();
        } else {
            message = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u0438\u0434\u0435\u043e\u0434\u0435\u043a\u043e\u0434\u0435\u0440\u0430. \u041f\u0440\u043e\u0431\u0443\u0435\u043c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u043d\u044b\u0439 \u0434\u0435\u043a\u043e\u0434\u0435\u0440\u2026";
        }
        // The message is shown, then a PlayerActivityTask is posted to the shared handler;
        // onDestroy removes it if the activity is destroyed first.
        handler.activity.showToast(handler.owner, message);
        playerState.sessionHelper.post(new PlayerActivityTask(handler, 1));
    }

    /**
     * Rebuilds playback through the playback controller; the retry button calls this.
     */
    public final void retryPlayback() {
        this.playbackController.setupPlayer();
    }

    /**
     * Releases the player through the playback controller.
     */
    public final void stopPlayback()    { this.playbackController.release(); }

    /**
     * trackType follows media3's constants (1 audio, 2 video, 3 text); the dialog opens only when
     * a player and mapped track info exist and a renderer of that type is found.
     */
    public final void selectTrackOverride(int trackType, int titleRes) {
        TrackSettingsController menuManager = this.trackMenu;
        PlayerState playerState = menuManager.playback.playerState;
        MappingTrackSelector selector = playerState.trackSelector;
        MappingTrackSelector.MappedTrackInfo trackInfo;
        if (selector != null) {
            trackInfo = selector.getCurrentMappedTrackInfo();
        } else {
            trackInfo = null;
        }
        if (playerState.player != null && trackInfo != null) {
            int rendererIndex = menuManager.findRendererIndex(trackInfo, trackType);
            if (rendererIndex >= 0) {
                menuManager.showTrackDialog(rendererIndex, menuManager.activity.getString(titleRes));
            }
        }
    }

    /**
     * Refreshes the quality, audio and subtitle buttons for the current tracks.
     */
    public final void prepareTrackMenu()                 {
        this.trackMenu.updateTrackButtons(); }

    /**
     * Schedules a watch-next refresh for the current title; trailers are skipped. The item is the
     * selected one, or the decoder's item when none is selected.
     */
    public final void removeFromWatchNext() {
        PlayerActivityHelper helper = this.resumeHelper;
        if (!helper.hasTrailer()) {
            PlayerState playerState = helper.state;
            SessionHolder holder = playerState.mediaSessionHelper;
            if (holder != null) {
                ShowState showState = holder.showState;
                if (showState != null) {
                    MediaItem3 item = showState.getSelectedItem();
                    if (item == null && playerState.mediaSessionHelper.showState.getSettings() != null
                            && playerState.mediaSessionHelper.showState.getSettings().getDecoder() != null) {
                        item = playerState.mediaSessionHelper.showState.getSettings().getDecoder().getItem();
                    }
                    if (item != null) {
                        int id = item.getId();
                        WatchNextHelper.scheduleWatchNextRefresh(helper.activity, id);
                    }
                }
            }
        }
    }

    /**
     * Sends the current entry, position and duration to watch-next; trailers are skipped, and the
     * window index must fall inside the queue's entry list.
     */
    public final void recordHistory() {
        PlayerActivityHelper helper = this.resumeHelper;
        PlayerState playerState = helper.state;
        if (playerState.player != null && !helper.hasTrailer()) {
            long contentPosition = playerState.player.getContentPosition();
            long duration = playerState.player.getDuration();
            if (!helper.hasTrailer()) {
                SessionHolder holder = playerState.mediaSessionHelper;
                if (holder != null) {
                    ShowState showState = holder.showState;
                    if (showState != null && playerState.player != null) {
                        PlayerSettings settings = showState.getSettings();
                        if (settings != null) {
                            PlaybackQueue queue = settings.getNetwork();
                            if (queue != null) {
                                int currentWindowIndex = playerState.player.getCurrentWindowIndex();
                                if (currentWindowIndex >= 0 && currentWindowIndex < queue.getEntries().size()) {
                                    MediaEntry entry = (MediaEntry) queue.getEntries().get(currentWindowIndex);
                                    MediaItem3 item = playerState.mediaSessionHelper.showState.getSelectedItem();
                                    // As in removeFromWatchNext, the selected item wins, with the
                                    // decoder's item as fallback; nothing is recorded when both
                                    // are missing.
                                    MediaItem3 target = item == null && settings.getDecoder() != null ? settings.getDecoder().getItem() : item;
                                    if (target != null) {
                                        WatchNextHelper.updateWatchNext(helper.activity, target, settings, entry, contentPosition, duration);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a label from the selected item's id, adding season and episode from the current queue
     * entry when both are positive; for example, id 42 at season 2 episode 5 gives "42 s2e5".
     */
    public final String buildTitle() {
        PlayerState playerState = this.errorPresenter.state;
        String title = null;
        try {
            MediaItem3 item = playerState.mediaSessionHelper.showState.getSelectedItem();
            if (item != null) {
                String label = String.valueOf(item.getId());
                PlayerSettings settings = playerState.mediaSessionHelper.showState.getSettings();
                PlaybackQueue queue;
                if (settings != null) {
                    queue = settings.getNetwork();
                } else {
                    queue = null;
                }
                if (queue != null) {
                    Player player = playerState.player;
                    // A window index beyond the entry list, or a zero season or episode, falls
                    // back to the bare id.
                    if (player != null && player.getCurrentWindowIndex() < queue.getEntries().size()) {
                        MediaEntry entry = (MediaEntry) queue.getEntries().get(playerState.player.getCurrentWindowIndex());
                        if (entry.getSeason() > 0 && entry.getEpisode() > 0) {
                            return label + " s" + entry.getSeason() + "e" + entry.getEpisode();
                        }
                    }
                }
                title = label;
            }
        } catch (RuntimeException e) {}
        // Null when no item is selected or when a RuntimeException (such as a missing show state)
        // was swallowed.
        return title;
    }

    /**
     * Empties the controls row and puts back only the retry button, hidden.
     */
    public final void resetRetryButton() {
        ControlsController uiC = this.uiBinding;
        PlayerControls views = uiC.views;
        views.controlsLayout.removeAllViews();
        views.settingsButton.setVisibility(View.GONE);
        views.controlsLayout.addView(views.settingsButton);
        ExoPlayer player = uiC.playerState.playerState.player;
    }


    @Override
    public void onClick(View view) {
        ControlsController uiC = this.uiBinding;
        PlayerControls views = uiC.views;
        PlayerActivity listener = uiC.playerActivity;

        // The retry button rebuilds playback.
        if (view == views.settingsButton) {
            listener.retryPlayback();
        }
        else if (view == views.nextButton) {
            // The speed button opens a themed popup anchored at TOP|START (8388659) on that
            // button.
            TrackSettingsController menuManager = listener.trackMenu;
            Context appContext = menuManager.activity.getApplicationContext();
            ContextThemeWrapper wrapper = new ContextThemeWrapper(appContext, R.style.CustomPopupMenu);

            PopupMenu popup = new PopupMenu(wrapper, menuManager.controls.nextButton, 8388659);
            popup.inflate(R.menu.menu_speed);

            Menu menu = popup.getMenu();
            PlaybackSettings settings = menuManager.playback.playbackSettings;
            // If the stored speed item id isn't in this menu, it resets to speed1 and that item is
            // checked.
            MenuItem checkedItem = menu.findItem(settings.speedMenuItemId);
            if (checkedItem == null) {
                settings.speedMenuItemId = R.id.speed1;
                checkedItem = popup.getMenu().findItem(settings.speedMenuItemId);
            }
            if (checkedItem != null) checkedItem.setChecked(true);

            popup.setOnMenuItemClickListener(new MenuItemClickListener(menuManager));
            popup.show();
            // The dismiss timer starts after show, so it acts on a displayed popup.
            new PopupDismissTimer(popup).start();
        }
        else if (view == views.playButton) {
            // The statistics button steps to the next mode (taking statistic_always into account),
            // saves it as the statistic_mode preference, and stops pending animations and handler
            // work first.
            StatsOverlay overlayManager = listener.overlayController;
            PlayerControls overlayViews = overlayManager.views;
            View progress = overlayViews.progressContainer;
            // Without a statistics panel in the layout the click does nothing, and the mode is not
            // changed.
            if (progress == null) return;

            AppGlobals controller = overlayManager.controller;
            PlaybackSettings settings = controller.playbackSettings;
            PlayerActivity activity = overlayManager.activity;
            settings.repeatMode = StatisticsMode.nextMode(settings.repeatMode,
                    PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("statistic_always", false));

            PlaybackSettings updated = controller.playbackSettings;
            int newMode = updated.repeatMode;
            PreferenceManager.getDefaultSharedPreferences(activity)
                             .edit()
                             .putString("statistic_mode", StatisticsMode.toPreferenceValue(newMode))
                             .apply();

            progress.animate().cancel();
            Handler mainHandler = overlayManager.mainHandler;
            mainHandler.removeCallbacksAndMessages(null);

            View debug = overlayViews.debugPanel;
            if (debug != null) debug.setVisibility(View.GONE);

            // Mode 1 hides the panel and resets the triple-tap count; any other mode clears muted
            // and shows the panel at full opacity with current data.
            if (updated.repeatMode == 1) {
                progress.setVisibility(View.GONE);
                overlayManager.pendingCount = 0;
            } else {
                updated.muted = false;
                progress.setAlpha(1.0F);
                progress.setVisibility(View.VISIBLE);
                overlayManager.updateOverlay(updated.playbackInfo);

                // Mode 3 also shows the debug panel and posts a ViewRunnable with tag 5 on that
                // panel after 2500 ms; the handler cleared above drops any earlier one.
                if (updated.repeatMode == 3 && debug != null) {
                    debug.setVisibility(View.VISIBLE);
                    mainHandler.postDelayed(new ViewRunnable(debug, 5), 2500L);
                }
            }
        }
        else if (view == views.previousButton) {
            // Index i of both arrays names the same PlayerView resize mode; 0 to 4 match media3's
            // FIT, FIXED_WIDTH, FIXED_HEIGHT, FILL and ZOOM values passed to setResizeMode.
            String[] codeResize = new String[]{"RESIZE_MODE_FIT", "RESIZE_MODE_FIXED_WIDTH", "RESIZE_MODE_FIXED_HEIGHT", "RESIZE_MODE_FILL", "RESIZE_MODE_ZOOM"};
            String[] nameResize = new String[]{" Оптимальный ", " По ширине ", " По высоте ", " Заполнение ", " Увеличение "};

            AppGlobals state = uiC.playerState;
            PlaybackSettings settings = state.playbackSettings;
            // The mode index cycles 0 to 4 and wraps; for example, 4 becomes 5, which exceeds 4
            // and resets to 0.
            if (++settings.sourceIndex > 4) {
                settings.sourceIndex = 0;
            }
            int index = settings.sourceIndex;
            String label = nameResize[index];

            DebugLog.logVerbose(new Object[]{codeResize[index]});

            PlayerActivity activity = uiC.activity;
            // The adjTime label shows the mode name; message 4 is removed before being re-posted,
            // so only one delayed message is pending after quick repeated clicks.
            activity.findViewById(R.id.adjTime).setVisibility(View.VISIBLE);
            ((TextView)activity.findViewById(R.id.adjTimeLabel)).setText(label);

            PlayerState playerState = state.playerState;
            playerState.sessionHelper.removeMessages(4);
            playerState.sessionHelper.sendEmptyMessageDelayed(4, 500L);

            MediaItem3 selectedItem = playerState.mediaSessionHelper.showState.getSelectedItem();
            PlaybackSettings current = state.playbackSettings;
            if (selectedItem != null) {
                int movieId = selectedItem.getId();
                // The choice is stored per title in a private preference file named movie_zoom_
                // plus the item id, under key zoom; nothing is stored without a selected item.
                String prefName = "movie_zoom_" + movieId;
                SharedPreferences.Editor editor = activity.getSharedPreferences(prefName, 0).edit();
                editor.putInt("zoom", current.sourceIndex).apply();
            }

            views.playerView.setResizeMode(current.sourceIndex);
            View stats = views.statsHelper;
            if (stats != null) stats.invalidate();
        }
        else if (view == views.fullscreenButton) {
             // The settings button builds a list dialog; it opens only when a player and mapped
             // track info exist.
             TrackSettingsController menuManager = listener.trackMenu;
             PlayerState player = menuManager.playback.playerState;
             MappingTrackSelector.MappedTrackInfo trackInfo = null;
             MappingTrackSelector selector = player.trackSelector;
             if (selector != null) {
                trackInfo = selector.getCurrentMappedTrackInfo();
             }

             if (player.player != null && trackInfo != null) {
                List<CharSequence> labels = new ArrayList<>();
                // labels, keys and unused grow together, one entry per row, so the click listener
                // can map a row position to its negative key code.
                ArrayList<Integer> keys = new ArrayList<>();
                ArrayList<String> unused = new ArrayList<>();

                PlayerActivity activity = menuManager.activity;
                labels.add(activity.getString(R.string.player_caption_style));
                keys.add(-2);
                unused.add("");

                // The subtitle-delay row appears only when a text renderer (track type 3) exists.
                if (keys.size() > 0 && menuManager.findRendererIndex(trackInfo, 3) >= 0) {
                    labels.add(CaptionSettings.buildLabelSpan(activity, activity.getString(R.string.player_subtitle_delay),
                            menuManager.getDelayMessage()));
                    keys.add(-1);
                    unused.add("");
                }

                ControlsPreferences svc = new ControlsPreferences(activity);
                // Controls timeout defaults to 3 seconds; 0 or less shows the "never" label.
                int timeout = PreferenceManager.getDefaultSharedPreferences(activity).getInt("controls_timeout_s", 3);
                String timeoutLabel = timeout > 0
                    ? activity.getString(R.string.player_seconds, timeout)
                    : activity.getString(R.string.player_never);

                labels.add(CaptionSettings.buildLabelSpan(activity, activity.getString(R.string.player_controls_timeout), timeoutLabel));
                keys.add(-5);
                unused.add("");

                labels.add(CaptionSettings.buildLabelSpan(activity, activity.getString(R.string.player_repeat),
                        activity.getString(svc.isSkipIntroButtonEnabled() ? R.string.player_on : R.string.player_off)));
                keys.add(-4);
                unused.add("");

                labels.add(CaptionSettings.buildLabelSpan(activity, activity.getString(R.string.player_autoplay),
                        activity.getString(svc.isSkipIntroEnabled() ? R.string.player_on : R.string.player_off)));
                keys.add(-3);
                unused.add("");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean aac51 = prefs.getBoolean("aac_to_ac3", false);
                labels.add(CaptionSettings.buildLabelSpan(activity, activity.getString(R.string.player_aac_to_ac3),
                        activity.getString(aac51 ? R.string.player_on : R.string.player_off)));
                keys.add(-8);
                unused.add("");

                boolean aacStereo = prefs.getBoolean("aac_stereo", false);
                labels.add(CaptionSettings.buildLabelSpan(activity, activity.getString(R.string.player_aac_stereo),
                        activity.getString(aacStereo ? R.string.player_on : R.string.player_off)));
                keys.add(-7);
                unused.add("");

                String[] gainLevels = activity.getResources().getStringArray(R.array.gain_labels);
                int gainIdx = menuManager.getGainIndex(prefs);
                labels.add(CaptionSettings.buildLabelSpan(activity, activity.getString(R.string.player_gain),
                        gainLevels[gainIdx]));
                keys.add(-6);
                unused.add("");

                // The listener gets the parallel lists, the preferences and ControlsPreferences to
                // act on the chosen row.
                Dialog dlg = new AlertDialog.Builder(activity).setItems(labels.toArray(new CharSequence[0]), new SettingsDialogClickListener(menuManager, keys, prefs, svc, unused)).create();
                // DismissHandler with tag 2 runs when the dialog closes.
                dlg.setOnDismissListener(new DismissHandler(menuManager, 2));
                dlg.show();
            }
        }
        else if (view == views.qualityButton) {
            // Quality, audio and subtitle buttons open the track dialog for video (2), audio (1)
            // and text (3).
            listener.selectTrackOverride(2, R.string.player_quality);
        }
        else if (view == views.audioButton) {
            listener.selectTrackOverride(1, R.string.player_audio);
        }
        else if (view == views.subtitleButton) {
            listener.selectTrackOverride(3, R.string.player_subtitles);
        }
    }

    /**
     * Shows a styled toast with the app icon; the icon size uses Toaster.style for both
     * dimensions.
     */
    public final void showToast(Context context, String message) {
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.toast_icon);
        int style = Toaster.style;
        Toaster.make(context, message, icon, Sizes.create(style, style), style).show();
    }

    public final void enterPip(PictureInPictureParams params) {
        // The parameterized call needs API 26; null parameters use the parameterless form.
        try {
            if (params != null && Build.VERSION.SDK_INT >= 26) {
                this.enterPictureInPictureMode(params);
            } else {
                this.enterPictureInPictureMode();
            }
        } catch (IllegalStateException e) {
            // The system throws IllegalStateException when picture-in-picture isn't allowed; it is
            // logged and the activity stays as it is.
            DebugLog.info();
        }
    }

    /**
     * Finishes with RESULT_OK (-1); the result Intent always carries end_by with the given reason.
     */
    public final void finishWithResult(String reason) {
        Intent data = new Intent();
        PlayerActivityHelper resumeHelper = this.resumeHelper;

        if (resumeHelper.hasTrailer()) {
            data.putExtra("is_trailer", true);
            // Trailers return position 0 and skip progress saving and history.
            data.putExtra("position", 0);
            data.putExtra("end_by", reason);
            this.setResult(-1, data);
            this.finish();

        } else {
            // Non-trailer results carry the resume helper's bundle entries, plus the content
            // position as an int when a player exists.
            Bundle state = new Bundle();
            resumeHelper.saveToBundle(state);
            data.putExtras(state);

            AppGlobals appGlobals = this.state;
            Player player = appGlobals.playerState.player;
            if (player != null) {
                data.putExtra("position", (int) player.getContentPosition());
                PlayerState pState = appGlobals.playerState;

                PlaybackQueue queue = pState.mediaSessionHelper.showState.getSettings() != null
                    ? pState.mediaSessionHelper.showState.getSettings().getNetwork() : null;

                // The current entry's season, episode and sequence are copied into the show
                // settings through setSpeed, setScale and setZoom, then written back to the show
                // state.
                if (queue != null && pState.player.getCurrentWindowIndex() < queue.getEntries().size()) {
                    MediaEntry entry = (MediaEntry) queue.getEntries().get(pState.player.getCurrentWindowIndex());
                    PlayerSettings settings = pState.mediaSessionHelper.showState.getSettings();
                    settings.setSpeed(entry.getSeason());
                    settings.setScale(entry.getEpisode());
                    settings.setZoom(entry.getSequence());
                    pState.mediaSessionHelper.showState.setSettings(settings);
                }

                // On completion progress and history are not saved here; any other reason saves
                // them before finishing.
                if (!"playback_completion".equals(reason)) {
                    this.saveProgress(false);
                    this.recordHistory();
                }
            }
            data.putExtra("end_by", reason);
            this.setResult(-1, data);
            this.finish();
        }
    }

    /**
     * Saves the position locally and reports watching progress; trailers are skipped, and nothing
     * happens without a queue, a valid window index or a positive position.
     */
    public final void saveProgress(boolean endOfVideo) {
        PlayerActivityHelper helper = this.resumeHelper;
        if (!helper.hasTrailer()) {
            DebugLog.logVerbose(new Object[]{endOfVideo});
            PlayerState playerState = helper.state;
            PlayerSettings settings = playerState.mediaSessionHelper.showState.getSettings();
            PlaybackQueue queue = settings != null ? settings.getNetwork() : null;

            if (queue != null) {
                Player player = playerState.player;
                if (player != null && player.getCurrentWindowIndex() < queue.getEntries().size()
                        && playerState.player.getContentPosition() > 0L) {
                    MediaEntry entry = (MediaEntry) queue.getEntries().get(playerState.player.getCurrentWindowIndex());
                    if (entry != null) {
                        long pos = playerState.player.getContentPosition();
                        long duration = playerState.player.getDuration();

                        // The local position is saved only with a known positive duration, not
                        // TIME_UNSET.
                        if (duration > 0L && duration != -9223372036854775807L) {
                            AppUtils.savePlaybackPosition(helper.activity, entry.getId(), pos, duration);
                        }
                        // Progress is reported only for unpinned entries with a positive showId
                        // whose URL, if any, contains neither /trailers/ nor /trailer/.
                        if (!entry.getPinned() && entry.getShowId() > 0
                                && (entry.getUrl() == null || (!entry.getUrl().contains("/trailers/") && !entry.getUrl().contains("/trailer/")))
                                && entry.getShowId() > 0) {
                            SessionHolder sessionHelper = playerState.mediaSessionHelper;
                            // Skip the report when neither the episode nor the position changed noticeably.
                            if (Math.abs(pos - sessionHelper.lastPosition) <= 5000L && entry.getShowId() == sessionHelper.lastShowId) {
                                DebugLog.logVerbose();
                            } else {
                                // For example, last report at 60000 ms for the same show: 63000 is
                                // within 5000 and skipped, while 66000 is reported and becomes the
                                // new reference.
                                sessionHelper.lastPosition = pos;
                                sessionHelper.lastShowId = entry.getShowId();
                                PlaybackUtils.reportWatchingProgress(pos, entry, playerState.mediaSessionHelper.showState);
                            }
                        }

                    }
                }
            }
        }
    }

}
