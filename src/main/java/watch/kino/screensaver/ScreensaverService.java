/*
 * Plays muted, looping videos as a full-screen screensaver, with a title line showing resolution
 * and dynamic range and an optional clock. onAttachedToWindow builds the views, and
 * onDreamingStarted then creates the ExoPlayer on the existing surface and starts a background
 * feed loader. advance picks the next item from sources through a history of at most 20 entries,
 * and playUri starts playback and schedules the timed runnables. The runnables share this object's
 * state (sources, playedIds, history, currentItem), and all of them run on one main-thread
 * handler. Teardown removes every pending post and releases the player.
 */
package watch.kino.screensaver;

import tasks.RefreshTask;

import app.logging.DebugLog;

import app.listeners.KeyListener;
import app.listeners.ActionClickListener;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.dreams.DreamService;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.OptIn;
import androidx.media3.common.C;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import video.HdrSupport;

import feed.FeedItem;
import feed.FeedLoader;
import feed.PlayerListener;
import feed.Quality;
import feed.ScreensaverAction;
import feed.ScreensaverDefaults;

/**
 * Screensaver that plays videos from the configured feeds via ExoPlayer.
 */
@OptIn(markerClass = UnstableApi.class)
public class ScreensaverService extends DreamService {
	/**
	 * Every timed runnable goes through this handler, so removeCallbacksAndMessages(null) during
	 * teardown cancels all of them.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Draw pool for advance; sourceIndex is the next slot, and the list is reshuffled each time
	 * that index runs past the end.
	 */
	public final ArrayList<FeedItem> sources = new ArrayList<>();
	public int sourceIndex = 0;
	public String currentUri, infoText = "";
	/**
	 * Holds primary and alternate ids; an item counts as played only when isPlayed finds every id
	 * it has.
	 */
	public final HashSet<String> playedIds = new HashSet<>();
	public long lastChangeTime;
	public Thread feedThread;
	/**
	 * Recently chosen items, capped at 20 with the oldest dropped; historyIndex is -1 until the
	 * first item is chosen.
	 */
	public final ArrayList<FeedItem> history = new ArrayList<>();
	public int historyIndex = -1;

	// Player + views
	public ExoPlayer player;
	public TextView titleView;
	public TextClock clockView;
	public FrameLayout rootLayout;
	public SurfaceView surfaceView;
	public FeedItem currentItem;
	public int pendingCount = 0, failureCount = 0;

	public static final int DEFAULT_FLAG;
	static {
		DEFAULT_FLAG = 0;
	}

	/** Shows the current video's resolution and dynamic range next to the title. */
	public static void updateInfo(ScreensaverService service) {
		// A missing item or player, or an unknown height (Format.NO_VALUE is negative), leaves the
		// title unchanged.
		if (service.currentItem == null || service.player == null) return;
		Format format = service.player.getVideoFormat();
		DebugLog.logVerbose(format);
		if (format == null || format.height <= 0) return;
		String uri = service.currentUri;
		// For example, height 2160 gives "4K" and 1080 gives "p1080"; anything at or above 2000
		// counts as 4K.
		String resTag = format.height >= 2000 ? "4K" : "p" + format.height;
		ColorInfo colorInfo = format.colorInfo;
		int transfer = colorInfo == null ? Format.NO_VALUE : colorInfo.colorTransfer;
		String hdrTag;
		// Dolby Vision wins over the transfer checks; an "HDR" substring in the uri is used only
		// when the transfer says neither PQ (ST2084) nor HLG.
		if ("video/dolby-vision".equals(format.sampleMimeType) || (uri != null && uri.contains("DoVi"))) {
			hdrTag = "Dolby Vision";
		} else {
			if (transfer == C.COLOR_TRANSFER_ST2084) {
				hdrTag = "HDR10";
			} else if (transfer == C.COLOR_TRANSFER_HLG) {
				hdrTag = "HLG";
			} else if (uri != null && uri.contains("HDR")) {
				hdrTag = "HDR";
			} else {
				hdrTag = "SDR";
			}
		}
		service.infoText = resTag + " " + hdrTag;
		// With an empty title only the info is shown; otherwise it reads like "Ocean  ·  p1080
		// SDR".
		service.titleView.setText(service.currentItem.title.isEmpty() ? service.infoText
				: service.currentItem.title + "  ·  " + service.infoText);
	}

	public final boolean isPlayed(FeedItem item) {
		// With both ids present, played means both are in the set; if only the primary is played,
		// the item stays available and advance plays its alternate.
		return playedIds.contains(item.id) && (item.altId == null || playedIds.contains(item.altId));
	}

	/** Detects codec and HDR support, then loads the enabled feeds on a background thread. */
	public final void startFeedLoad() {
		Set<String> enabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getStringSet("screensaver_sources", ScreensaverDefaults.DEFAULT_SOURCES);
		Context ctx = getApplicationContext();
		String requestedRes = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("screensaver_quality", "1080");
		// FULL_HD remains the choice when the stored value matches no Quality.value.
		Quality wantedQuality = Quality.FULL_HD;
		for (Quality q : Quality.values())
			if (q.value.equals(requestedRes)) {
				wantedQuality = q;
				break;
			}
		// Codec and HDR support detection
		boolean hasHevcDecoder = false;
		// The flag is set if any decoder, but no encoder, lists the HEVC MIME type.
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos())
			if (!info.isEncoder())
				for (String type : info.getSupportedTypes())
					if ("video/hevc".equalsIgnoreCase(type)) hasHevcDecoder = true;

		boolean hasHdr10 = false, hasDolbyVision = false;
		// HdrCapabilities exists only from API 24, so on older devices both HDR flags stay false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display.HdrCapabilities hdr = wm == null ? null : wm.getDefaultDisplay().getHdrCapabilities();
			if (hdr != null) {
				for (int hdrType : hdr.getSupportedHdrTypes()) {
					if (hdrType == Display.HdrCapabilities.HDR_TYPE_HDR10) hasHdr10 = true;
					if (hdrType == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) hasDolbyVision = true;
				}
			}
		}
		HdrSupport support = new HdrSupport();
		support.hevc = hasHevcDecoder;
		support.hdr10 = hasHdr10;
		support.dolbyVision = hasDolbyVision;
		DebugLog.logVerbose(wantedQuality, hasHevcDecoder, hasHdr10, hasDolbyVision);

		// The loader runs on a named thread kept in feedThread, so onDetachedFromWindow can
		// interrupt it.
		feedThread = new Thread(new FeedLoader(this, enabled, ctx, wantedQuality, support, 1),
				"screensaver-feed");
		feedThread.start();
	}

	/**
	 * Fixed instances let removeCallbacks cancel exactly the pending posts of each runnable.
	 */
	public final RefreshTask refreshRunnable = new RefreshTask(this, 19);
	public final ScreensaverAction retryRunnable = new ScreensaverAction(this, 0), advanceRunnable = new ScreensaverAction(
			this, 1);

	/**
	 * True only between attach and detach; advance does nothing while it is false.
	 */
	public boolean active = false;

	public final void playUri(String uri) {
		currentUri = uri;
		lastChangeTime = SystemClock.elapsedRealtime();
		DebugLog.logVerbose(currentUri);
		infoText = "";
		// Both timers are cancelled before being reposted, so only one of each is pending per
		// clip.
		handler.removeCallbacks(retryRunnable);
		surfaceView.setVisibility(View.VISIBLE);
		player.setMediaItem(MediaItem.fromUri(uri));
		// Repeat-one loops the clip until a timer moves on.
		player.setRepeatMode(Player.REPEAT_MODE_ONE);
		player.prepare();
		player.play();
		handler.removeCallbacks(advanceRunnable);
		handler.postDelayed(advanceRunnable, 5000);
		int durationMin;
		try {
			// The stored minutes are clamped to 1..5: "7" gives 5 and "0" gives 1, and a
			// non-numeric value falls back to 3.
			durationMin = Math.max(1, Math.min(5, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
					.getString("screensaver_duration", "3"))));
		} catch (NumberFormatException ignored) {
			durationMin = 3;
		}
		// For example, 3 minutes gives 3 * 60 * 1000 = 180000 ms.
		handler.postDelayed(retryRunnable, durationMin * 60 * 1000L);
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		active = true;
		// Interactive mode lets the click and key listeners receive input.
		setInteractive(true);
		setFullscreen(true);
		setScreenBright(false);

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);

		// Video surface
		surfaceView = new SurfaceView(this);
		FrameLayout.LayoutParams surfaceLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView(surfaceView, surfaceLp);

		// 32 dp in pixels; at density 2.0 this is 64 px, used for both overlay margins.
		int margin = (int) (32 * getResources().getDisplayMetrics().density);

		// Title display
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		titleView.setShadowLayer(8, 0, 0, Color.BLACK);
		// Caps the title at 55% of the screen width, for example 1056 px on a 1920 px screen.
		titleView.setMaxWidth((getResources().getDisplayMetrics().widthPixels * 55) / 100);

		FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START);
		titleLp.setMargins(margin, margin, margin, margin);
		rootLayout.addView(titleView, titleLp);

		// Clock display
		boolean clockMode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("screensaver_clock", true);
		clockView = new TextClock(this);
		clockView.setFormat24Hour("HH:mm");
		clockView.setFormat12Hour("h:mm a");
		clockView.setTextColor(Color.WHITE);
		clockView.setTextSize(40);
		clockView.setShadowLayer(8, 0, 0, Color.BLACK);
		FrameLayout.LayoutParams clockLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END);
		clockLp.setMargins(margin, margin, margin, margin);
		// When disabled, the clock is still added but set to GONE.
		clockView.setVisibility(clockMode ? View.VISIBLE : View.GONE);
		rootLayout.addView(clockView, clockLp);

		// Controls
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		rootLayout.setOnClickListener(new ActionClickListener(this, 3));
		rootLayout.setOnKeyListener(new KeyListener(this, 3));

		setContentView(rootLayout);
		rootLayout.requestFocus();
	}

	@Override
	public final void onDetachedFromWindow() {
		active = false;
		handler.removeCallbacksAndMessages(null);
		if (feedThread != null) {
			// Interrupting the loader is how this class asks it to stop; the reference is dropped
			// either way.
			feedThread.interrupt();
			feedThread = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDetachedFromWindow();
	}

	/** Play next or previous video in history (or pick a new random one forward). */
	public final void advance(final int direction, boolean retry) {
		// Both timers are cleared first, so the early-return paths leave only the post they
		// schedule themselves.
		handler.removeCallbacks(retryRunnable);
		handler.removeCallbacks(advanceRunnable);
		if (!active || player == null) return;
		if (sources.isEmpty()) {
			// With no sources loaded yet, the next check is scheduled for 5 minutes later.
			handler.postDelayed(new ScreensaverAction(this, 2), 300_000L);
			return;
		}

		if (direction > 0) {
			if (historyIndex + 1 < history.size()) {
				FeedItem next = history.get(++historyIndex);
				if (isPlayed(next)) {
					// Removing at the index and decrementing lets the recursive call increment
					// back onto the same slot, which now holds the following entry.
					history.remove(historyIndex--);
					advance(direction, retry);
					return;
				}
			} else {
				FeedItem next = null;
				// At most sources.size() draws are made; with 3 sources and sourceIndex 3, the
				// list reshuffles and the draw restarts from slot 0.
				for (int i = 0; i < sources.size() && next == null; i++) {
					if (sourceIndex >= sources.size()) {
						sourceIndex = 0;
						Collections.shuffle(sources);
					}
					FeedItem candidate = sources.get(sourceIndex++);
					if (!isPlayed(candidate)) next = candidate;
				}
				// When every draw is already played, the played set is cleared and a retry is
				// scheduled in 60 s, so the cycle starts again.
				if (next == null) {
					playedIds.clear();
					handler.postDelayed(retryRunnable, 60_000L);
					return;
				}
				history.add(next);
				if (history.size() > 20) history.remove(0);
				historyIndex = history.size() - 1;
			}
		} else {
			// If no earlier entry is unplayed, historyIndex stays the same and the current entry
			// plays again.
			int prev = historyIndex - 1;
			while (prev >= 0 && isPlayed(history.get(prev))) prev--;
			if (prev >= 0) historyIndex = prev;
		}

		FeedItem entry = historyIndex >= 0 ? history.get(historyIndex) : null;
		if (entry == null) return;
		currentItem = entry;
		titleView.setText(currentItem.title);
		infoText = "";
		String primaryUri = currentItem.id;
		String fallbackUri = currentItem.altId;
		// The alternate is used only when the primary is already marked played.
		playUri(fallbackUri != null && playedIds.contains(primaryUri) ? fallbackUri
				: primaryUri);
	}

	@Override
	public final void onDreamingStarted() {
		super.onDreamingStarted();
		// The player needs surfaceView, so it must be created after onAttachedToWindow has built
		// the views.
		player = new ExoPlayer.Builder(this).build();
		player.setVolume(0);
		player.setVideoSurfaceView(surfaceView);
		player.addListener(new PlayerListener(this));
		handler.postDelayed(refreshRunnable, 60_000L);
		startFeedLoad();
	}

	@Override
	public final void onDreamingStopped() {
		// onDetachedFromWindow repeats this teardown with null checks, so the two callbacks can
		// run in either order.
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDreamingStopped();
	}
}
