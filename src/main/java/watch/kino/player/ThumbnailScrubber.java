/*
 * Shows a preview while the user scrubs the time bar. A muted second ExoPlayer renders the same
 * stream into a TextureView, and encoded thumbnails are kept in an LRU cache sized from device
 * memory and keyed by grid-aligned positions. updatePreview handles each scrub position: it
 * updates the label, prunes far cache entries, collects nearby grid points, and shows a cached
 * image at once if there is one; otherwise it seeks the preview player, with a debounce. Deferred
 * steps run as PrefetchRunnable tasks posted to a main-thread handler or the overlay. After
 * release, the null player makes seekTo and updatePreview return early.
 */
package watch.kino.player;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.DefaultTimeBar;

import executor.JobTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class ThumbnailScrubber {

    // Attribute patterns for HLS playlist tags
    public static final Pattern URI_ATTRIBUTE = Pattern.compile("(?:^|,)URI=\"([^\"]+)\"");
    /**
     * Each pattern matches its attribute at the start of the list or after a comma and captures
     * the value; RESOLUTION=1280x720 captures 1280 and 720.
     */
    public static final Pattern RESOLUTION_ATTRIBUTE = Pattern.compile("(?:^|,)RESOLUTION=(\\d+)x(\\d+)");
    public static final Pattern BANDWIDTH_ATTRIBUTE = Pattern.compile("(?:^|,)BANDWIDTH=(\\d+)");

    public final ByteArrayLruCache thumbnailCache;

    public final List markers;

    public final View overlay;
    public final TextureView videoView;
    public final ImageView thumbnailView;
    public final View placeholderView;
    public final TextView timeLabel;
    public final HashSet<Long> trackedKeys;

    /**
     * seekToken is bumped by each seekTo and by release; resetCount only by release.
     */
    public volatile int seekToken;
    public volatile int resetCount;
    /**
     * Both pending fields hold the target of the seek in flight, or C.TIME_UNSET; updatePreview
     * skips a new seek to the same grid point while one is pending.
     */
    public long pendingPosition = C.TIME_UNSET;
    public volatile long pendingSeekUs = C.TIME_UNSET;
    /**
     * retryCount resets to 0 only when a seek has a new target, so it keeps counting across
     * repeated seeks to the same position.
     */
    public long lastSeekTarget = C.TIME_UNSET;
    public int retryCount;
    public long lastSeekTime;

    public @Nullable ExoPlayer player;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * release cancels both queues.
     */
    public final JobTracker fetchQueue = new JobTracker(1);
    public final JobTracker decodeQueue = new JobTracker(1);

    public ArrayList<Long> thumbnailTimes;
    public int currentIndex;
    public boolean ready, isPlaying;
    public long currentPosition;

    /**
     * Four tasks told apart by their second argument. deferredUpdate carries debounced seeks,
     * resetRunnable fires 4 s after each seek, hideRunnable is posted to the overlay on each
     * update, and updateRunnable runs 250 ms after a cached thumbnail is shown while not playing.
     */
    public final PrefetchRunnable updateRunnable = new PrefetchRunnable(this, 0);
    public final PrefetchRunnable deferredUpdate = new PrefetchRunnable(this, 1);
    public final PrefetchRunnable hideRunnable = new PrefetchRunnable(this, 2);
    public final PrefetchRunnable resetRunnable = new PrefetchRunnable(this, 3);

    private static final long THUMB_INTERVAL_MS = 10_000L;
    private static final long DEBOUNCE_MS = 250L;
    private static final long FETCH_TIMEOUT_MS = 4_000L;
    private static final long CACHE_WINDOW_MS = 600_000L;

    public ThumbnailScrubber(
            AppCompatActivity activity,
            CacheDataSource.Factory cacheFactory,
            CacheDataSource.Factory fallbackFactory,
            boolean useCache,
            List markers,
            View overlay,
            DefaultTimeBar scrubber,
            TextureView videoView,
            ImageView thumbnailView,
            View placeholderView,
            TextView timeLabel) {
        this.markers = markers;
        this.overlay = overlay;
        this.videoView = videoView;
        this.thumbnailView = thumbnailView;
        this.placeholderView = placeholderView;
        this.timeLabel = timeLabel;

        trackedKeys = new HashSet<>();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, a memory class of 64 MB is assumed.
        int memoryClass = am != null ? am.getMemoryClass() : 64;

        // Cache budget in MB, scaled by the app's memory class
        boolean isLowRam = am != null && am.isLowRamDevice();
        // Low-RAM devices get 4; other devices get memoryClass/8 clamped to 4 to 16, so 64 gives 8
        // and 256 gives 16 instead of 32.
        int cacheSizeMb = isLowRam ? 4 : Math.max(4, Math.min(16, memoryClass / 8));

        // The budget is passed multiplied by 1024, so 8 MB passes 8192.
        thumbnailCache = new ByteArrayLruCache(cacheSizeMb * 1024);

        // The preview player reads through cacheFactory, or through fallbackFactory when useCache
        // is off (an unfinished download passes none, and gets no preview player). It draws into
        // the preview's TextureView and plays the screen's stream without sound.
        CacheDataSource.Factory previewFactory = useCache ? cacheFactory : fallbackFactory;
        if (previewFactory != null) {
            player = new ExoPlayer.Builder(activity).setMediaSourceFactory(new DefaultMediaSourceFactory(previewFactory)).build();
            player.setVideoTextureView(videoView);
            player.setVolume(0f);
            Uri stream = activity.getIntent().getData();
            if (stream != null) {
                player.setMediaItem(MediaItem.fromUri(stream));
                player.prepare();
            }
            // ready is set whenever a preview player exists, even if the intent carried no stream.
            ready = true;
        }
    }

    public final long alignToGrid(long timeUs) {
        // Rounds down to a multiple of 10000 (123456 gives 120000); negative inputs clamp to 0.
        return Math.max(0, (timeUs / THUMB_INTERVAL_MS) * THUMB_INTERVAL_MS);
    }

    public final void seekTo(long positionUs) {
        if (player == null) return;

        if (positionUs != lastSeekTarget) {
            lastSeekTarget = positionUs;
            retryCount = 0;
        }

        seekToken++;
        pendingSeekUs = positionUs;
        pendingPosition = positionUs;
        lastSeekTime = SystemClock.elapsedRealtime();

        // Each seek re-arms resetRunnable 4 s ahead, so it fires only if no newer seek arrives
        // within FETCH_TIMEOUT_MS.
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, FETCH_TIMEOUT_MS);

        player.seekTo(positionUs);
        player.setPlayWhenReady(true);
    }

    public final void release() {
        fetchQueue.cancelAll();
        decodeQueue.cancelAll();
        resetCount++;
        // Runnables are removed from the handler and from the overlay, since hideRunnable is
        // posted to the overlay's own queue.
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(deferredUpdate);
        handler.removeCallbacks(resetRunnable);
        overlay.removeCallbacks(hideRunnable);
        seekToken++;
        overlay.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        thumbnailView.setImageBitmap(null);
        if (player != null) {
            // The texture is detached before release; clearing the field turns later seekTo and
            // updatePreview calls into no-ops.
            player.clearVideoTextureView(videoView);
            player.release();
            player = null;
        }
        ready = isPlaying = false;
        pendingPosition = pendingSeekUs = C.TIME_UNSET;
        lastSeekTime = 0;
    }

    public final void updatePreview(long positionUs, boolean fastPlayback) {
        if (player == null) return;
        timeLabel.setText(DateUtils.formatElapsedTime(Math.max(0, positionUs) / 1000));

        long duration = player.getDuration();
        // An unknown duration leaves no upper clamp.
        if (duration == C.TIME_UNSET) duration = Long.MAX_VALUE;
        currentPosition = Math.max(0, Math.min(duration, positionUs));
        overlay.removeCallbacks(hideRunnable);
        // hideRunnable is removed and re-posted, so one copy at most is queued per update.
        overlay.post(hideRunnable);
        handler.removeCallbacks(deferredUpdate);

        // Drop cached thumbnails that are far from the current position
        Map<Long, byte[]> cache = thumbnailCache.snapshot();
        // Iterates a snapshot so entries can be removed from the live cache during the loop; keys
        // more than 600000 from the position are dropped.
        for (Long key : cache.keySet()) {
            if (Math.abs(key - currentPosition) > CACHE_WINDOW_MS) {
                thumbnailCache.remove(key);
            }
        }

        // The LinkedHashSet drops duplicate grid points; the current aligned position goes in
        // first, and SeekCandidateComparator then sets the final order.
        LinkedHashSet<Long> targets = new LinkedHashSet<>();
        long lowerBound = Math.max(0, (currentPosition - CACHE_WINDOW_MS));
        long upperBound = Math.min(duration, (currentPosition + CACHE_WINDOW_MS));

        targets.add(alignToGrid(currentPosition));
        // The start rounds down to the grid: at position 1000000, points run from 400000 to
        // 1600000 in steps of 10000, 121 in all, when the duration allows.
        for (long point = (lowerBound / THUMB_INTERVAL_MS) * THUMB_INTERVAL_MS; point <= upperBound; point += THUMB_INTERVAL_MS) {
            targets.add(alignToGrid(point));
        }

        thumbnailTimes = new ArrayList<>(targets);
        Collections.sort(thumbnailTimes, new SeekCandidateComparator(this, 0));
        currentIndex = 0;

        handler.removeCallbacks(updateRunnable);

        long q = alignToGrid(currentPosition);
        byte[] cached = thumbnailCache.get(q);
        // A cached thumbnail is decoded and shown at once; if decoding returns null, the
        // placeholder shows instead.
        Bitmap cachedBitmap = cached != null ? BitmapFactory.decodeByteArray(cached, 0, cached.length) : null;
        thumbnailView.setImageBitmap(cachedBitmap);
        thumbnailView.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(cachedBitmap != null ? View.GONE : View.VISIBLE);

        if (cachedBitmap != null) {
            // With a cached image no seek is made; while paused, updateRunnable is scheduled 250
            // ms later.
            if (!isPlaying) handler.postDelayed(updateRunnable, DEBOUNCE_MS);
            return;
        }

        if (!ready) return;
        // When paused, no seek is made until the TextureView is available.
        if (!isPlaying && !videoView.isAvailable()) return;

        long now = SystemClock.elapsedRealtime();
        // Skips a seek to the same grid point while one is still pending.
        if (q == pendingPosition && pendingSeekUs != C.TIME_UNSET) return;

        // Unless fastPlayback is set, seeks are spaced at least 250 ms apart: 100 ms after the
        // last seek, deferredUpdate is posted to run 150 ms later.
        if (!fastPlayback) {
            long elapsed = now - lastSeekTime;
            if (elapsed < DEBOUNCE_MS) {
                handler.postDelayed(deferredUpdate, DEBOUNCE_MS - elapsed);
                return;
            }
        }

        seekTo(q);
    }
}
