/*
 * Plays a queue of media entries with ExoPlayer 2 and draws its own controls, gestures, subtitles
 * and statistics over the video. onCreate reads the show state from the intent, builds the player
 * through createPlayer and hands the start entry, index and position to a PlayerLoadTask on a new
 * thread. startPlayback puts every queue entry into one concatenated source, and seekToPosition
 * jumps to an index and position and fetches that item's intro and outro segments. One main-thread
 * handler runs the once-a-second progressTask, the hide and seek-commit tasks, retry countdowns
 * and restarts, and onDestroy clears all of them. Expired links go through refreshUrl,
 * onItemLoaded and restartPlayback, which rebuilds the player, and finishPlayback is the single
 * exit that sets the result.
 */
package watch.kino.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.intent.IntentExtras;
import app.kino.info.StateHolder;
import app.listeners.CachingDataSourceFactory;
import app.listeners.DispatchRunnable;
import app.listeners.InsetsListener;
import app.listeners.LayoutChangeListener;
import app.listeners.LayoutChangeListener2;
import app.listeners.LegacyPlayerListener;
import app.listeners.PlaybackCallback;
import app.listeners.PlayerCancelListener;
import app.listeners.PlayerClickListener;
import app.listeners.PlayerDialogClickListener;
import app.listeners.PlayerDismissListener;
import app.listeners.PlayerEventListener;
import app.listeners.PlayerLoadTask;
import app.listeners.PlayerLongClickListener;
import app.listeners.PlayerTask;
import app.listeners.PlayerTouchListener;
import app.listeners.SubtitleCuesListener;
import app.listeners.TrackSelectionClickListener;
import app.listeners.ViewActionClickListener;
import app.network.IntroDbApiProvider;
import app.network.NetworkHelper;
import app.player.adaptive.LetterboxView;
import app.prefs.ControlsPreferences;
import app.util.AppUtils;
import app.util.PlaybackUtils;
import app.video.DispatchTask;
import retrofit2.Call;
import stats.StatisticsMode;
import watch.kino.App;
import watch.kino.R;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.ShowState;
import watch.kino.model.TimeSpan;
import watch.kino.player.CaptionSettings;
import watch.kino.player.CustomRenderersFactory;
import watch.kino.player.RequestTracker;

/**
 * The older player (ExoPlayer 2). PlayerActivity forwards its whole intent here when the pref
 * {@code legacy_player} is set; the result extras are the same as PlayerActivity's.
 */
public class LegacyPlayerActivity extends AppCompatActivity {

    /**
     * Speeds in ascending order; speedIndex points into this array and starts at 3, which is 1.0,
     * normal speed. labelIds must keep the same length and order so a label matches its speed.
     */
    public static final float[] speedSteps = {0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};
    /**
     * The same array object under a second name, so a change through either name shows in both.
     */
    public static final float[] playbackSpeeds = speedSteps;
    public static final int[] labelIds = {R.string.legacy_speed_025, R.string.legacy_speed_05, R.string.legacy_speed_075, R.string.legacy_speed_1,
            R.string.legacy_speed_125, R.string.legacy_speed_15, R.string.legacy_speed_175, R.string.legacy_speed_2};
    /**
     * Captures the number after FRAME-RATE= in an HLS playlist attribute; parseFrameRate keeps the
     * largest one found.
     */
    private static final Pattern FRAME_RATE = Pattern.compile("FRAME-RATE=([0-9.]+)");

    /** The surface the video is drawn on, sized to the video. */
    public static final class VideoSurface extends SurfaceView {
        public VideoSurface(Context context) {
            super(context);
        }

        public void setVideoSize(int width, int height) {
            // Non-positive sizes leave the holder's size as it is.
            if (width > 0 && height > 0) {
                getHolder().setFixedSize(width, height);
            }
        }
    }

    /** The intent's queue with the show state it came from. */
    public static final class Queue {
        public final ShowState source;
        public final PlaybackQueue queue;

        public Queue(ShowState source) {
            this.source = source;
            // The queue is read from the source's settings once, when this object is built.
            this.queue = source.getSettings().getNetwork();
        }

        public List<MediaEntry> getEntries() {
            // A missing queue gives a fresh empty list, so callers can test isEmpty without a null
            // check; anything added to that list is lost.
            return queue != null ? queue.getEntries() : new ArrayList<>();
        }

        public ShowState getSource() {
            return source;
        }

        /** Unlocked queues go on to the next item by themselves (the queue's next-episode flag). */
        public boolean isUnlocked() {
            return queue != null && queue.getShuffled();
        }
    }

    /** The last position reached in the current item. */
    public static final class WatchSession {
        /**
         * Written by updateProgress only while the player is on the item at currentIndex, or while
         * currentIndex is still -1; startPlayback(int) resumes from this value.
         */
        public long positionMs;
        public long durationMs;
    }

    /**
     * All delayed work in this class is posted here on the main thread, and onDestroy removes
     * every callback and message from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RequestTracker requestTracker = new RequestTracker();
    public final LegacyPlayerListener playerListener = new LegacyPlayerListener(this);
    public final WatchSession watchSession = new WatchSession();
    public ControlsPreferences playback;
    public ControlsPreferences playbackSettings;

    public ExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public StateHolder frameRateHolder;
    public Queue queue;
    public ShowState showState;

    public View rootLayout;
    public VideoSurface videoSurface;
    public LetterboxView letterbox;
    public LetterboxView letterboxView;
    public View controlsView;
    public View topOverlay;
    public View bottomOverlay;
    public TextView titleView;
    public TextView positionView;
    public SeekBar seekBar;
    public TextView audioTrackView;
    public TextView subtitleTrackView;
    public TextView subtitleView;
    public TextView statsView;
    public TextView hintView;
    public View skipButton;
    public Window dialogWindow;
    public Window settingsWindow;
    public AlertDialog legacyDialog;
    public AlertDialog resumeDialog;
    public AlertDialog selectionDialog;
    public AlertDialog reconnectDialog;
    public AlertDialog errorDialog;
    public Object pendingSelection;
    public Object currentSelection;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public Runnable hideStatsTask;
    public Runnable hideControlsTask;
    public Runnable seekCommitTask;
    /**
     * Posted once from onCreate; each run schedules the next one a second later, so a second post
     * would start a second chain running alongside the first.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            refreshStats();
            handler.postDelayed(this, 1000L);
        }
    };

    public CharSequence sourceTitle;
    public CharSequence title;
    public CharSequence subtitleText;
    /**
     * The current video codec string, empty when no format or codec is known; rewritten on each
     * video size change.
     */
    public String mediaKey = "";
    public String loadedUrl = "";
    public Call metadataCall;
    public TimeSpan intro;
    public TimeSpan outro;
    public TimeSpan skipSegment;
    public boolean skipToNextItem;
    public boolean segmentSkipped;
    public boolean introSkipped;
    public boolean pendingAdvance;
    public boolean exiting;
    public boolean subtitlesDisabled;
    public boolean qualityLowered;
    public boolean statsShown;
    public boolean seekPending;
    public boolean longPressActive;
    public boolean showRemainingTime;
    /**
     * -1 means no item has been fixed yet, in which case updateProgress records the position of
     * whatever is playing.
     */
    public int currentIndex = -1;
    public int tracksAppliedIndex = -1;
    public int urlRefreshCount;
    public long urlRefreshTime;
    public int audioRetryCount;
    public int parserRetryCount;
    public long parserErrorPosition = C.TIME_UNSET;
    public int decoderRetryCount;
    public long decoderRetryTime;
    public int droppedFrames;
    public int statisticMode;
    public long statsStartMs;
    public int fitMode;
    public int speedIndex = 3;
    /**
     * Target of the seek that seekBy is still holding back, or TIME_UNSET when none waits; seekBy
     * builds on it instead of on the player position so repeated calls add up.
     */
    public long pendingSeekMs = C.TIME_UNSET;
    public long pendingSeekPosition = -1;
    public float touchStartX = -1.0f;
    public float touchStartY = -1.0f;
    /**
     * 0 until a drag starts, then 1 for a horizontal drag, which seeks, or 2 for a vertical one;
     * the first onScroll of a drag decides.
     */
    public int gestureMode;
    public long gestureBaseMs;
    /**
     * Counts start requests; each new value goes to the PlayerLoadTask started with it.
     */
    public int loadRequestId;
    public int seekGeneration;
    public int subtitleBottomMargin;
    public float aspectRatio;
    /**
     * This starting value makes the 5-second distance check in saveProgress pass on the first save
     * for any positive position.
     */
    public long lastSavedPosition = Long.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legacy_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both fields refer to the same ControlsPreferences object.
        playbackSettings = playback = new ControlsPreferences(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The statistics mode and remaining-time flag are read once here, so a changed setting
        // applies the next time the player opens.
        statisticMode = StatisticsMode.fromPreferenceValue(prefs.getString("statistic_mode", "1"));
        showRemainingTime = prefs.getBoolean("player_remaining_time", false);

        rootLayout = findViewById(R.id.legacy_root);
        FrameLayout videoFrame = findViewById(R.id.legacy_video);
        controlsView = findViewById(R.id.legacy_controls);
        topOverlay = findViewById(R.id.legacy_top);
        bottomOverlay = findViewById(R.id.legacy_bottom);
        titleView = findViewById(R.id.legacy_title);
        positionView = findViewById(R.id.legacy_position);
        seekBar = findViewById(R.id.legacy_seek);
        audioTrackView = findViewById(R.id.legacy_audio);
        subtitleTrackView = findViewById(R.id.legacy_subtitle_track);
        subtitleView = findViewById(R.id.legacy_subtitles);
        statsView = findViewById(R.id.legacy_stats_text);
        hintView = findViewById(R.id.legacy_hint);
        skipButton = findViewById(R.id.legacy_skip);

        videoSurface = new VideoSurface(this);
        // -1 is MATCH_PARENT; applyAspectRatio later replaces these sizes with the fitted ones.
        videoFrame.addView(videoSurface, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        // letterbox and letterboxView are the same view; createPlayer points its playbackInfo at
        // each new player.
        letterbox = letterboxView = new LetterboxView(this, videoSurface, new CachingDataSourceFactory(this));
        videoFrame.addView(letterboxView, new FrameLayout.LayoutParams(-1, -1));
        videoFrame.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));
        rootLayout.setOnApplyWindowInsetsListener(new InsetsListener(this));
        controlsView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener2(this, 0));

        // hideControlsTask and seekCommitTask are posted and removed again by showControls,
        // hideControls and seekBy, which only works because the same Runnable objects are used
        // every time.
        hideStatsTask = new PlayerTask(this, 6);
        hideControlsTask = new PlayerTask(this, 5);
        seekCommitTask = new PlayerTask(this, 7);
        findViewById(R.id.legacy_back).setOnClickListener(new PlayerClickListener(this, 1));
        findViewById(R.id.legacy_quality).setOnClickListener(new PlayerClickListener(this, 2));
        audioTrackView.setOnClickListener(new PlayerClickListener(this, 3));
        subtitleTrackView.setOnClickListener(new PlayerClickListener(this, 4));
        skipButton.setOnClickListener(new PlayerClickListener(this, 0));
        positionView.setOnClickListener(new ViewActionClickListener(this, prefs, 0));
        findViewById(R.id.legacy_speed).setOnClickListener(new ViewActionClickListener(this, new PlayerTask(this, 0), 1));
        findViewById(R.id.legacy_fit).setOnClickListener(new ViewActionClickListener(this, new PlayerTask(this, 1), 1));
        findViewById(R.id.legacy_stats).setOnClickListener(new ViewActionClickListener(this, new PlayerTask(this, 3), 1));
        findViewById(R.id.legacy_settings).setOnClickListener(new ViewActionClickListener(this, new PlayerTask(this, 2), 1));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // The bar counts whole seconds (updateProgress sets its max to the duration in
                    // seconds), so progress 90 seeks to 90000 ms; every change the user makes
                    // seeks at once, not only on release.
                    player.seekTo(progress * 1000L);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap toggles the controls; the gesture detector waits out a possible
                // double tap before calling this.
                if (controlsView.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls(null, false);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // e1 can be null when the down event of the gesture was not delivered; without it
                // there is no start point to measure from.
                if (player == null || e1 == null) {
                    return false;
                }
                // A mostly horizontal drag seeks; PlayerTouchListener commits it on release.
                if (gestureMode == 0) {
                    touchStartX = e1.getX();
                    touchStartY = e1.getY();
                    // The first move decides the axis, e.g. 40 px right and 10 px down gives mode
                    // 1.
                    gestureMode = Math.abs(e2.getX() - touchStartX) > Math.abs(e2.getY() - touchStartY) ? 1 : 2;
                    gestureBaseMs = player.getCurrentPosition();
                }
                if (gestureMode != 1) {
                    return false;
                }
                // A drag across the full width of the root moves 120 s: on a 1920 px wide root,
                // 480 px to the right adds 30000 ms. max(1, width) avoids dividing by zero before
                // layout.
                long delta = (long) ((e2.getX() - touchStartX) / Math.max(1, rootLayout.getWidth()) * 120_000f);
                // Clamped at 0 only; the end of the item is not checked here.
                pendingSeekPosition = Math.max(0L, gestureBaseMs + delta);
                showHint(DateUtils.formatElapsedTime(pendingSeekPosition / 1000), false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on the left half rewinds 10 s and one on the right half skips 10 s,
                // both through seekBy's delayed commit.
                seekBy(e.getX() < rootLayout.getWidth() / 2f ? -10000L : 10000L);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Pinching out (a factor above 1) fills the screen with mode 2, and pinching in
                // returns to fit, mode 0; stretch, mode 1, is not reached by pinching.
                fitMode = detector.getScaleFactor() > 1f ? 2 : 0;
                updateFitMode();
            }
        });
        videoFrame.setOnTouchListener(new PlayerTouchListener(this, 0));
        videoFrame.setOnLongClickListener(new PlayerLongClickListener(this));

        showState = IntentExtras.fromIntent(getIntent());
        queue = new Queue(showState);
        sourceTitle = showState.getSettings().getAudioTrack();
        titleView.setText(sourceTitle);
        createPlayer();
        List<MediaEntry> entries = queue.getEntries();
        // A negative queue index becomes 0, and one past the end is clamped to the last entry
        // below, e.g. index 7 of 5 entries plays entry 4.
        int index = Math.max(0, queue.queue != null ? queue.queue.getCurrentIndex() : 0);
        if (entries.isEmpty()) {
            Toast.makeText(this, "Нет видео для воспроизведения", Toast.LENGTH_LONG).show();
            // finishPlayback still sets a result with end_by "error"; the player already exists,
            // so the position extra is included.
            finishPlayback("error");
            return;
        }
        MediaEntry entry = entries.get(Math.min(index, entries.size() - 1));
        // A position saved by onSaveInstanceState takes priority over the stored resume point for
        // the entry.
        long position = savedInstanceState != null ? savedInstanceState.getLong("position", C.TIME_UNSET) : C.TIME_UNSET;
        if (position == C.TIME_UNSET) {
            position = AppUtils.resolvePlaybackPosition(this, entry.getId(), entry.getDurationMs());
        }
        // A later user seek moves seekGeneration on, so a delayed start seek is dropped.
        seekGeneration = ++loadRequestId;
        // Math.max turns a negative resolved position into 0.
        new Thread(new PlayerLoadTask(this, entry, loadRequestId, null, false, index, Math.max(0L, position), frameRateHolder)).start();
        handler.post(progressTask);
        showControls(null, false);
    }

    /** Builds the player, its track selector and the listeners. */
    public void createPlayer() {
        // Each call makes a new player and track selector; restartPlayback calls releasePlayer
        // first, so only one player exists at a time.
        trackSelector = new DefaultTrackSelector(this);
        player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        frameRateHolder = new StateHolder(this, player);
        player.setVideoSurfaceView(videoSurface);
        // The letterbox reads playback info from the player, so it has to be pointed at every new
        // one.
        letterboxView.playbackInfo = player;
        player.addListener(playerListener);
        PlayerEventListener frameListener = new PlayerEventListener(this);
        SubtitleCuesListener cuesListener = new SubtitleCuesListener(this);
        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize size) {
                // The player can already be released when this callback arrives, in which case the
                // codec string becomes empty.
                Format format = player != null ? player.getVideoFormat() : null;
                mediaKey = format != null && format.codecs != null ? format.codecs : "";
                frameListener.onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
            }

            @Override
            public void onRenderedFirstFrame() {
                frameListener.onRenderedFirstFrame();
            }

            @Override
            public void onCues(CueGroup cueGroup) {
                cuesListener.onCues(cueGroup);
            }
        });
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
                // Analytics callbacks are not handled in place; the count and elapsed time are
                // posted to the main handler inside a DispatchTask.
                handler.post(new DispatchTask(LegacyPlayerActivity.this, droppedFrames, 1, elapsedMs));
            }
        });
        // speedIndex outlives a rebuilt player, so a restart keeps the chosen speed.
        player.setPlaybackParameters(new PlaybackParameters(speedSteps[speedIndex]));
    }

    /** Builds one source that plays the queue's entries in order. */
    public MediaSource buildSource(List<MediaEntry> entries) {
        App app = (App) getApplication();
        // Cross-protocol redirects are allowed, so a link that redirects from http to https or
        // back still plays.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setUserAgent(AppUtils.buildUserAgent(this)).setAllowCrossProtocolRedirects(true);
        DataSource.Factory online = new DefaultDataSource.Factory(app, http);
        ConcatenatingMediaSource concat = new ConcatenatingMediaSource();
        // Entries are added in queue order, so a player item index is also an index into the
        // queue's entries.
        for (MediaEntry entry : entries) {
            // Downloaded entries read the main player's download cache.
            DataSource.Factory factory = entry.getAvailable() ? new CachingDataSourceFactory(this) : online;
            MediaItem item = MediaItem.fromUri(Uri.parse(entry.getUrl() != null ? entry.getUrl() : ""));
            // A null URL becomes an empty Uri; the type is inferred from the URL itself, so only
            // links that look like HLS, such as those ending in .m3u8, get the HLS factory and all
            // others play as progressive streams.
            if (Util.inferContentType(Uri.parse(entry.getUrl() != null ? entry.getUrl() : "")) == C.CONTENT_TYPE_HLS) {
                // Chunkless preparation lets the HLS source prepare from the playlist where it
                // can, without first fetching media segments.
                concat.addMediaSource(new HlsMediaSource.Factory(factory).setAllowChunklessPreparation(true).createMediaSource(item));
            } else {
                concat.addMediaSource(new ProgressiveMediaSource.Factory(factory).createMediaSource(item));
            }
        }
        return concat;
    }

    /** Starts the queue at index and position, once the frame rate is set. */
    public void startPlayback(int index, long positionMs) {
        if (player == null) {
            return;
        }
        // resetPosition is false because the position is set by seekToPosition right after
        // prepare.
        player.setMediaSource(buildSource(queue.getEntries()), false);
        player.prepare();
        seekToPosition(index, positionMs);
    }

    /** Starts from the resume dialog's choice: 3 starts the current item over. */
    public void startPlayback(int choice) {
        int index = player != null ? Math.max(0, player.getCurrentMediaItemIndex()) : 0;
        // Any other choice resumes from the last position that updateProgress recorded.
        startPlayback(index, choice == 3 ? 0L : watchSession.positionMs);
    }

    public void playFrom(int index, long positionMs) {
        startPlayback(index, positionMs);
    }

    /** Rebuilds the player and plays index from position after delayMs. */
    public void restartPlayback(int index, long positionMs, long delayMs) {
        handler.postDelayed(() -> {
            // The activity may have started to close while the delay ran; then no new player is
            // built.
            if (exiting || isFinishing()) {
                return;
            }
            releasePlayer();
            createPlayer();
            // -1 marks that no item has had its tracks applied on the new player yet.
            tracksAppliedIndex = -1;
            startPlayback(index, positionMs);
        }, delayMs);
    }

    /** Plays index from position; the queue is loaded first if it is not yet. */
    public void seekToPosition(int index, long positionMs) {
        if (player == null) {
            return;
        }
        // With no items loaded yet the source is set first; startPlayback then comes back here to
        // seek.
        if (player.getMediaItemCount() == 0) {
            startPlayback(index, positionMs);
            return;
        }
        // A position of 0 or less seeks to the item's default position (TIME_UNSET) instead of to
        // 0.
        player.seekTo(index, positionMs > 0 ? positionMs : C.TIME_UNSET);
        player.setPlayWhenReady(true);
        List<MediaEntry> entries = queue.getEntries();
        // An index past the end takes the URL and segments of the last entry.
        MediaEntry entry = entries.get(Math.min(index, entries.size() - 1));
        loadedUrl = entry.getUrl();
        loadIntro(entry);
    }

    public void seekBy(long deltaMs) {
        if (player == null) {
            return;
        }
        // Repeated calls build on the pending target while the commit has not run: from 60 s, two
        // +10 s calls give 70 s and then 80 s, kept within [0, duration].
        long base = pendingSeekMs != C.TIME_UNSET ? pendingSeekMs : player.getCurrentPosition();
        long duration = player.getDuration();
        long target = Math.max(0L, base + deltaMs);
        if (duration != C.TIME_UNSET) {
            target = Math.min(target, duration);
        }
        pendingSeekMs = target;
        seekPending = true;
        showHint(DateUtils.formatElapsedTime(target / 1000), true);
        // Each call removes the queued commit and posts a new one, so a burst of calls commits
        // once, 700 ms after the last.
        seekGeneration++;
        handler.removeCallbacks(seekCommitTask);
        handler.postDelayed(seekCommitTask, 700L);
    }

    /** Asks for the item again (a 403/410 link expired) and plays on from the same place. */
    public void refreshUrl(int attempt) {
        MediaEntry entry = currentEntry();
        // Without a show id there is nothing to ask the server for, so the error dialog is shown
        // instead.
        if (entry == null || entry.getShowId() <= 0 || player == null) {
            showError(null);
            return;
        }
        urlRefreshCount = attempt;
        // elapsedRealtime counts from boot and is not moved by wall-clock changes.
        urlRefreshTime = SystemClock.elapsedRealtime();
        int index = Math.max(0, player.getCurrentMediaItemIndex());
        // The current index and position travel with the callback so playback can go on from the
        // same place.
        App.getApiService().getItemDetails(entry.getShowId()).enqueue(new PlaybackCallback(this, entry, index, attempt, Math.max(0L, player.getCurrentPosition())));
    }

    public static void onItemLoaded(LegacyPlayerActivity activity, MediaItem3 item, MediaEntry entry, int index, int count, long positionMs) {
        // The answer can arrive after the player was closed; then nothing is rebuilt.
        if (activity.exiting || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (item == null) {
            activity.showError(null);
            return;
        }
        // The item's fresh links replace the expired ones of the same entries.
        PlaybackQueue fresh = activity.showState.buildPlaybackInfo(item, entry.getSeason(), entry.getEpisode(), entry.getSequence(),
                PreferenceManager.getDefaultSharedPreferences(activity)).getNetwork();
        if (fresh != null) {
            for (MediaEntry old : activity.queue.getEntries()) {
                for (MediaEntry e : fresh.getEntries()) {
                    // Entries are matched by id; an entry without an id, or without a fresh URL,
                    // keeps its old link, and all other fields of the old entries stay as they
                    // were.
                    if (old.getId() != null && old.getId().equals(e.getId()) && e.getUrl() != null) {
                        old.setUrl(e.getUrl());
                    }
                }
            }
        }
        // Even with delay 0 the rebuild is posted through the handler, so it runs after this
        // callback has returned.
        activity.restartPlayback(index, positionMs, 0L);
    }

    /** Shows a countdown and retries playback when it runs out. */
    public void scheduleRetry(int seconds) {
        // A second call reuses the dialog that is already open and only changes its message.
        if (reconnectDialog == null) {
            reconnectDialog = new AlertDialog.Builder(this).setTitle("Ошибка соединения")
                    .setMessage("")
                    .setNegativeButton("Выйти", new PlayerDialogClickListener(this, 3))
                    .setOnCancelListener(new PlayerCancelListener(this, 0))
                    .show();
        }
        showReconnectDialog(seconds);
    }

    public void showReconnectDialog(int seconds) {
        // At zero the dialog closes, urlRefreshCount is reset and a fresh link is requested as
        // attempt 1.
        if (seconds <= 0) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
            urlRefreshCount = 0;
            refreshUrl(1);
            return;
        }
        reconnectDialog.setMessage("Повтор через " + seconds + " с");
        // DispatchRunnable kind 2 is posted one second later with the current count.
        handler.postDelayed(new DispatchRunnable(this, seconds, 2), 1000L);
    }

    public void showError(ExoPlaybackException error) {
        // A non-null errorDialog means one is already showing; the dismiss listener clears the
        // field so a later error can be shown again.
        if (exiting || isFinishing() || errorDialog != null) {
            return;
        }
        String message = error != null && error.getMessage() != null ? error.getMessage() : "Ошибка воспроизведения";
        errorDialog = new AlertDialog.Builder(this).setTitle("Ошибка воспроизведения").setMessage(message)
                .setPositiveButton("Повторить", new PlayerDialogClickListener(this, 4))
                .setNegativeButton("Выйти", new PlayerDialogClickListener(this, 5))
                .setOnCancelListener(new PlayerCancelListener(this, 1))
                .setOnDismissListener(d -> errorDialog = null)
                .show();
    }

    public boolean isSubtitleError(ExoPlaybackException error) {
        // Only renderer failures count, and only when the failing format has a text MIME type,
        // such as a broken subtitle track; source and video errors return false.
        if (error.type != ExoPlaybackException.TYPE_RENDERER) {
            return false;
        }
        return error.rendererFormat != null && error.rendererFormat.sampleMimeType != null
                && com.google.android.exoplayer2.util.MimeTypes.isText(error.rendererFormat.sampleMimeType);
    }

    /** The index of the first renderer of the track type, or -1. */
    public int rendererIndex(int trackType) {
        if (player == null) {
            return -1;
        }
        // Returns the first renderer of the type; further renderers of the same type are not
        // looked at.
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == trackType) {
                return i;
            }
        }
        return -1;
    }

    public MediaEntry currentEntry() {
        if (player == null || queue == null) {
            return null;
        }
        List<MediaEntry> entries = queue.getEntries();
        int index = player.getCurrentMediaItemIndex();
        // Player item indices map straight onto queue entries because buildSource adds them in
        // queue order; an out-of-range index gives null.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /** The saved track choices of the current show. */
    public SharedPreferences trackPrefs() {
        MediaEntry entry = currentEntry();
        // Null when there is no current entry or its show id is not positive, so callers must
        // handle null.
        return entry != null && entry.getShowId() > 0 ? CaptionSettings.getMovieTracksPrefs(this, entry.getShowId()) : null;
    }

    public SharedPreferences getTrackPreferences() {
        return trackPrefs();
    }

    /** The item whose Watch Next program is refreshed when playback completes. */
    public int watchNextProgram() {
        return showState.getSelectedItem().getId();
    }

    public void logEvent(String reason) {
        // Only the completion reason ends playback; any other reason is ignored here.
        if ("playback_completion".equals(reason)) {
            finishPlayback(reason);
        }
    }

    public void loadIntro(MediaEntry entry) {
        // The old segments are cleared first so the skip button does not use the previous item's
        // times while the request runs.
        intro = null;
        outro = null;
        Integer imdb = showState.getSelectedItem().getImdb();
        if (imdb == null || imdb <= 0 || entry == null) {
            return;
        }
        metadataCall = IntroDbApiProvider.api.segments(NetworkHelper.buildMetadataRequest("introdb/segments"),
                String.format(Locale.ROOT, "tt%07d", imdb), entry.getSeason(), entry.getEpisode());
        metadataCall.enqueue(playerListener);
    }

    public static Float parseFrameRate(String playlist) {
        Matcher m = FRAME_RATE.matcher(playlist);
        float best = 0f;
        while (m.find()) {
            try {
                // Unparsable matches are skipped; FRAME-RATE=23.976 and FRAME-RATE=25.000 in one
                // playlist give 25.0, and no usable match gives null.
                best = Math.max(best, Float.parseFloat(m.group(1)));
            } catch (NumberFormatException ignored) {
            }
        }
        return best > 0f ? best : null;
    }

    public static void refreshControls(LegacyPlayerActivity activity) {
        activity.updateProgress();
    }

    public void updateProgress() {
        if (player == null) {
            return;
        }
        long position = Math.max(0L, player.getCurrentPosition());
        long duration = player.getDuration();
        // While the player is on an item other than currentIndex, the watch session keeps the
        // values of the earlier item.
        if (player.getCurrentMediaItemIndex() == currentIndex || currentIndex == -1) {
            watchSession.positionMs = position;
            watchSession.durationMs = duration;
        }
        if (duration != C.TIME_UNSET && duration > 0) {
            // Seconds fit easily in the int the bar needs; a 2 h item gives max 7200.
            seekBar.setMax((int) (duration / 1000));
            seekBar.setProgress((int) (position / 1000));
            // With remaining time shown, 30 s into a 90 s item reads -01:00 / 01:30.
            String shown = showRemainingTime ? "-" + DateUtils.formatElapsedTime((duration - position) / 1000) : DateUtils.formatElapsedTime(position / 1000);
            positionView.setText(shown + " / " + DateUtils.formatElapsedTime(duration / 1000));
        }
        updateSkipButton(position, duration);
    }

    /** Shows the skip button inside the intro, or near the outro when a next item exists. */
    public void updateSkipButton(long position, long duration) {
        if (!playback.isSkipIntroButtonEnabled()) {
            skipButton.setVisibility(View.GONE);
            return;
        }
        // The intro offer ends once segmentSkipped is set; the outro offer only appears when the
        // player has a next item to move on to.
        if (intro != null && !segmentSkipped && intro.contains(position, duration)) {
            skipSegment = intro;
            skipToNextItem = false;
            skipButton.setVisibility(View.VISIBLE);
        } else if (outro != null && outro.contains(position, duration) && player.getNextMediaItemIndex() != C.INDEX_UNSET) {
            skipToNextItem = true;
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
    }

    /** Mode 1 hides the stats, 2 shows them with the controls, 3 keeps PlayerTask's timed display, 4 and up show them. */
    public void refreshStats() {
        if (player == null) {
            return;
        }
        if (statisticMode == 1) {
            statsView.setVisibility(View.GONE);
            return;
        }
        if (statisticMode == 2) {
            // Mode 2 follows the controls, shown with them and hidden without them.
            statsView.setVisibility(controlsView.getVisibility());
        } else if (statisticMode >= 4) {
            statsView.setVisibility(View.VISIBLE);
        }
        // In mode 3 the visibility is left as it was, so text is written only while other code has
        // made the stats visible.
        if (statsView.getVisibility() != View.VISIBLE) {
            return;
        }
        statsShown = true;
        // The elapsed time counts from the first refresh that found the stats visible.
        if (statsStartMs == 0L) {
            statsStartMs = SystemClock.elapsedRealtime();
        }
        Format video = player.getVideoFormat();
        Format audio = player.getAudioFormat();
        StringBuilder sb = new StringBuilder();
        if (video != null) {
            sb.append(video.width).append('x').append(video.height).append(' ').append(video.sampleMimeType)
                    .append(' ').append(video.bitrate / 1000).append(" kbps");
        }
        if (audio != null) {
            sb.append('\n').append(audio.sampleMimeType).append(' ').append(audio.channelCount).append("ch");
        }
        sb.append("\nпотеряно кадров: ").append(droppedFrames);
        sb.append("\nвремя: ").append(DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - statsStartMs) / 1000));
        // lastError is read while holding the tracker's own monitor.
        synchronized (requestTracker) {
            if (!requestTracker.lastError.isEmpty()) {
                sb.append('\n').append(requestTracker.lastError);
            }
        }
        statsView.setText(sb);
    }

    public void handleDroppedFrames(int count, long elapsedMs) {
        // Counts add up across items and player rebuilds; nothing in this class sets them back.
        droppedFrames += count;
    }

    public void showControls(View focus, boolean keep) {
        controlsView.setVisibility(View.VISIBLE);
        if (focus != null) {
            focus.requestFocus();
        }
        handler.removeCallbacks(hideControlsTask);
        // The timeout is read on every call; with 3 the controls hide after 3000 ms, and 0 or
        // less, keep, or an open dialog window leaves them up.
        int timeout = PreferenceManager.getDefaultSharedPreferences(this).getInt("controls_timeout_s", 3);
        if (!keep && timeout > 0 && dialogWindow == null) {
            handler.postDelayed(hideControlsTask, timeout * 1000L);
        }
    }

    public void updateControls(View focus, boolean keep) {
        showControls(focus, keep);
    }

    public void openEntry(View focus, boolean keep) {
        showControls(focus, keep);
    }

    public void hideControls() {
        handler.removeCallbacks(hideControlsTask);
        controlsView.setVisibility(View.GONE);
    }

    public void resetUi() {
        showHint(null, false);
        hideControls();
    }

    public void showHint(String text, boolean keep) {
        if (text == null) {
            hintView.setVisibility(View.GONE);
            return;
        }
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
        // A kept hint stays until showHint(null) or another call hides it.
        if (!keep) {
            handler.postDelayed(() -> hintView.setVisibility(View.GONE), 1500L);
        }
    }

    public void showSubtitle(CharSequence text) {
        subtitleView.setText(text);
        // A null text hides the subtitle view instead of showing an empty line.
        subtitleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void applyCaptionStyle(TextView view) {
        int color = CaptionSettings.colorValues[CaptionSettings.readOptionIndex(this, CaptionSettings.colorOption)];
        view.setTextColor(CaptionSettings.scaleColor(CaptionSettings.brightnessValues[CaptionSettings.readOptionIndex(this, CaptionSettings.brightnessOption)], color));
        float height = getResources().getDisplayMetrics().heightPixels;
        // Unit 0 is pixels and the size is a fraction of the screen height, e.g. a fraction of
        // 0.05 on a 1080 px tall screen gives 54 px.
        view.setTextSize(0, height * CaptionSettings.textSizeFractions[CaptionSettings.readOptionIndex(this, CaptionSettings.sizeOption)]);
        view.setTypeface(android.graphics.Typeface.create(CaptionSettings.fontFamilies[CaptionSettings.readOptionIndex(this, CaptionSettings.fontOption)], 0));
    }

    public void applySelection(Object selection) {
        applyCaptionStyle(subtitleView);
    }

    public void configureWindow(Window window) {
        settingsWindow = window;
        updateWindowLayout(window);
    }

    public void updateWindowLayout(Window window) {
        positionDialogWindow(window);
    }

    /** Keeps a settings dialog above the subtitles so the style can be seen. */
    public void positionDialogWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 0;
        window.setAttributes(lp);
    }

    public void onDialogDismissed() {
        dialogWindow = null;
        settingsWindow = null;
        showControls(null, false);
    }

    public String getDelayLabel() {
        // Microseconds become signed seconds with one decimal, e.g. -500000 gives "-0.5 с";
        // Locale.ROOT keeps a dot as the separator.
        return String.format(Locale.ROOT, "%+.1f с", CustomRenderersFactory.streamOffsetUs / 1_000_000f);
    }

    public void setStreamOffset(AlertDialog dialog, long offsetUs) {
        // The offset is a static field of CustomRenderersFactory, so every player in the process
        // shares it and it outlives this activity.
        CustomRenderersFactory.streamOffsetUs = offsetUs;
        dialog.setMessage(getDelayLabel());
    }

    public void showTrackDialog(int trackType, String dialogTitle) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        int renderer = rendererIndex(trackType);
        if (info == null || renderer < 0) {
            return;
        }
        TrackGroupArray groups = info.getTrackGroups(renderer);
        ArrayList<CharSequence> labels = new ArrayList<>();
        ArrayList<int[]> tracks = new ArrayList<>();
        // Slot 0 of both lists is the null entry, "Авто" for video (type 2) and "Выкл" for the
        // other types, so labels and tracks keep matching positions.
        labels.add(trackType == 2 ? "Авто" : "Выкл");
        tracks.add(null);
        for (int g = 0; g < groups.length; g++) {
            for (int t = 0; t < groups.get(g).length; t++) {
                // Tracks the device cannot handle are left out of the list.
                if (info.getTrackSupport(renderer, g, t) != C.FORMAT_HANDLED) {
                    continue;
                }
                Format f = groups.get(g).getFormat(t);
                String label = trackType == 2 ? f.width + "x" + f.height + " " + f.bitrate / 1000 + " kbps"
                        : f.label != null ? f.label : f.language != null ? f.language : "#" + (g + 1);
                labels.add(label);
                tracks.add(new int[]{g, t});
            }
        }
        selectionDialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
                .setItems(labels.toArray(new CharSequence[0]), new TrackSelectionClickListener(this, tracks, trackType, groups, renderer))
                .setOnDismissListener(new PlayerDismissListener(this, 1)).show();
    }

    public void updateFitMode() {
        applyAspectRatio();
    }

    /** Fits (0), stretches (1) or fills (2) the video into the screen. */
    public void applyAspectRatio() {
        View parent = (View) videoSurface.getParent();
        int w = parent.getWidth();
        int h = parent.getHeight();
        // Before layout, or before a video aspect ratio is known, there is nothing to fit.
        if (w == 0 || h == 0 || aspectRatio <= 0) {
            return;
        }
        int vw = w;
        int vh = h;
        float screen = (float) w / h;
        if (fitMode == 0) {
            // On a 1920x1080 screen (1.78) with a 2.35 video, fit keeps width 1920 and sets height
            // 817, while fill keeps height 1080 and widens to 2538; stretch, mode 1, keeps the
            // full parent size.
            if (aspectRatio > screen) vh = (int) (w / aspectRatio); else vw = (int) (h * aspectRatio);
        } else if (fitMode == 2) {
            if (aspectRatio > screen) vw = (int) (h * aspectRatio); else vh = (int) (w / aspectRatio);
        }
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        // Layout is requested only when the size actually changed.
        if (lp.width != vw || lp.height != vh) {
            lp.width = vw;
            lp.height = vh;
            videoSurface.setLayoutParams(lp);
        }
    }

    public void updateLayout() {
        applyAspectRatio();
        letterboxView.updateBarLayout();
    }

    public void onPlayerLongPress() {
        new PlayerTask(this, 2).run();
    }

    public void onPaused() {
        saveProgress();
        // keep true holds the controls on screen while paused.
        showControls(null, true);
    }

    /** Saves the position locally and on the server, like PlayerActivity. */
    public void saveProgress() {
        MediaEntry entry = currentEntry();
        if (player == null || entry == null) {
            return;
        }
        long position = player.getContentPosition();
        long duration = player.getDuration();
        // Zero positions and anything within 5 s of the last save are skipped, e.g. after a save
        // at 60 s, 63 s is ignored but 66 s is taken.
        if (position <= 0L || Math.abs(position - lastSavedPosition) < 5000L) {
            return;
        }
        lastSavedPosition = position;
        // The local resume point needs a known duration, while the server report is sent either
        // way.
        if (duration > 0L && duration != C.TIME_UNSET) {
            AppUtils.savePlaybackPosition(this, entry.getId(), position, duration);
        }
        PlaybackUtils.reportWatchingProgress(position, entry, showState);
    }

    public void closePlayer(String reason) {
        finishPlayback(reason);
    }

    /** Returns the result PlayerActivity returns and finishes. */
    public void finishPlayback(String reason) {
        // exiting blocks a second run, e.g. a back press arriving after completion has already
        // finished playback.
        if (exiting) {
            return;
        }
        exiting = true;
        Intent data = new Intent();
        MediaEntry entry = currentEntry();
        if (player != null) {
            data.putExtra("position", (int) player.getContentPosition());
            if (entry != null) {
                data.putExtra("season", entry.getSeason());
                data.putExtra("episode", entry.getEpisode());
                data.putExtra("video_no", entry.getSequence());
            }
            // Completion skips the local and server save that every other exit makes.
            if (!"playback_completion".equals(reason)) {
                saveProgress();
            }
        }
        // The item id and reason are set even when the player is gone, so the caller always gets a
        // result.
        data.putExtra("item_id", showState.getSelectedItem().getId());
        data.putExtra("end_by", reason);
        setResult(RESULT_OK, data);
        finish();
    }

    public void releasePlayer() {
        if (player != null) {
            // The player is set to null so every method here that checks it does nothing until
            // createPlayer runs again.
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the controls hidden, left, right and previous act at once through PlayerTask, while
        // select and up/down only bring the controls up; returning true keeps those keys from
        // reaching a focused control.
        if (event.getAction() == KeyEvent.ACTION_DOWN && controlsView.getVisibility() != View.VISIBLE && player != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    new PlayerTask(this, 11).run();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    new PlayerTask(this, 12).run();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    new PlayerTask(this, 9).run();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    showControls(null, false);
                    return true;
                default:
                    break;
            }
        }
        // While the controls are up, every key event, down or up, restarts their hide timer before
        // normal dispatch.
        if (controlsView.getVisibility() == View.VISIBLE) {
            showControls(null, false);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        finishPlayback("user");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null) {
            // onCreate reads this back when the activity is recreated.
            outState.putLong("position", player.getCurrentPosition());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveProgress();
        if (player != null) {
            // Pausing rather than releasing keeps the loaded source for when the user comes back.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message, including progressTask, retry
        // countdowns and pending restarts, so none of them run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (metadataCall != null) {
            metadataCall.cancel();
        }
        releasePlayer();
        super.onDestroy();
    }
}
