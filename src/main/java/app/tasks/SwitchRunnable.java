/*
 * Dispatches on an integer kind to one of many small actions on a single target object, so one
 * Runnable class can be posted to handlers and executors for many different callbacks. Each case
 * casts the target to the type it expects, so the kind and the target must be paired by the
 * caller; a mismatch throws ClassCastException when the runnable runs. The actions include
 * restoring focus, refreshing adapters, saving a queue to preferences, rescheduling a network
 * retry, handling a stalled player, publishing TV channels and stopping workers or jobs. Any kind
 * other than 0 to 28 falls through to the default playback-overlay refresh.
 */
package app.tasks;

import watch.kino.R;
import app.listeners.FilterDataCallback;

import app.kino.info.Genre;

import app.network.NetworkErrorRetry;
import app.network.DnsResolver;

import app.controls.SkipButtonController;
import app.controls.StatsOverlay;
import app.controls.TrackSettingsController;
import app.controls.ControlsController;
import app.controls.PlayerControls;
import app.controls.LongPressListener;

import app.util.AppUtils;
import app.util.PlaybackUtils;
import app.logging.LogHolder;

import app.player.EpisodeLoader;
import app.player.PlayerState;
import app.player.PlaybackController;
import app.player.HlsChunkListener;

import app.tv.ChannelUtils;
import app.tv.TvExecutor;

import app.text.PreferenceQueue;

import com.google.android.datatransport.runtime.TransportContext;
import channels.ChannelInfo;
import app.jobs.ChannelTask;
import app.startup.ChannelPublisher;
import app.store.ChannelStore;
import kotlinx.coroutines.Job;

import executor.JobTracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.media3.common.video.SurfaceHolderFrameWriter;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.paging.LivePagedList;
import androidx.preference.PreferenceManager;
import androidx.room.InvalidationTracker;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;

import watch.kino.App;
import watch.kino.activity.EpisodeActivity;
import watch.kino.activity.FilterActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.LaunchActivity;
import watch.kino.activity.PlayerActivity;
import watch.kino.download.DownloadsActivity;
import watch.kino.gui.catalog.CatalogGridView;
import watch.kino.model.PlaybackStats;

public final class SwitchRunnable implements Runnable {
    /**
     * Chooses the case in run; 0 to 28 are explicit, and every other value, negatives included,
     * takes the default branch.
     */
    public final int kind;
    /**
     * Receiver for the chosen action; its runtime type must match the cast in the case picked by
     * kind.
     */
    public final Object target;

    public SwitchRunnable(Object obj, int switchingField) {
        this.kind = switchingField;
        this.target = obj;
    }

    // Checks connectivity and DNS, then reposts the retry immediately or after 3 seconds.
    private void scheduleRetry() {
        NetworkErrorRetry retry = (NetworkErrorRetry) this.target;
        boolean connected = AppUtils.isNetworkConnected(retry.context);
        // Stays false when there is no connectivity, so an offline device always waits 3000 ms
        // before the next attempt.
        boolean resolved = false;
        if (connected) {
            DnsResolver dns = DnsResolver.DEFAULT;
            String host = dns.lastHost;
            boolean dnsFine = true;
            // With no previously used host there is nothing to probe, so DNS counts as fine.
            if (host != null) {
                try {
                    dns.queryWithTimeout(host);
                } catch (UnknownHostException e) {
                    // A failed lookup still counts as fine when lastFailedHost is null; it is read
                    // under the resolver's lock so the check sees a consistent value. Exceptions
                    // other than UnknownHostException are not caught and leave run.
                    synchronized (dns.lock) {
                        dnsFine = dns.lastFailedHost == null;
                    }
                }
            }
            if (dnsFine) resolved = true;
        }
        // Stored on the retry object before posting, so when the retry runs it can read whether
        // this check passed.
        retry.resolved = resolved;
        retry.handler.postDelayed(retry, retry.resolved ? 0L : 3000L);
    }

    /**
     * Watches a loading player and either starts a reload or stops playback and shows the
     * reconnect dialog; it returns early when the tracker is closed, the activity is finishing or
     * destroyed, there is no player, details are loading, or a dialog is already shown.
     */
    private void pauseIfIdle() {
        EpisodeLoader loader = (EpisodeLoader) this.target;
        boolean closed;
        JobTracker tracker = loader.lock;
        synchronized (tracker) {
            closed = tracker.closed;
        }
        if (closed) return;
        Activity activity = loader.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        PlayerState state = loader.state;
        if (state.player == null || state.detailsLoading) return;
        PlayerActivity playerActivity = loader.activity2;
        if (playerActivity.dialogHolder.dialog != null) return;
        long now = SystemClock.elapsedRealtime();
        int phase = loader.state2;
        // A phase left nonzero for more than 180000 ms (3 minutes) is reset. Example: lastLoadTime
        // 10000 and now 200000 give 190000, so the phase becomes 0 and a fresh load starts below.
        if (phase != 0 && now - loader.lastLoadTime > 180000L) {
            loader.state2 = 0;
        }
        phase = loader.state2;
        // Phase 0 starts a detail load; phase 1 acts only after at least 2000 ms, so with
        // lastLoadTime 10000 a check at 11500 does nothing and one at 12000 stops the player. Any
        // other phase does nothing until the 3-minute reset.
        if (phase == 0) {
            LogHolder.log.w(new Object[0]);
            loader.loadItemDetails(1);
        } else if (phase == 1 && now - loader.lastLoadTime >= 2000L) {
            Object[] timeoutSeconds = new Object[]{60};
            LogHolder.log.w(timeoutSeconds);
            // Position and window index are captured before stop and clamped at 0, so a negative
            // value from the player cannot be saved.
            state.contentPosition = Math.max(0L, state.player.getContentPosition());
            state.windowIndex = Math.max(0, state.player.getCurrentWindowIndex());
            state.player.stop();
            playerActivity.dialogHolder.showReconnectDialog(60);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final ComponentHolder holder = (ComponentHolder) this.target;
                // Loading and scheduling run inside the guard's critical section, so the set of
                // active contexts cannot change while it is walked.
                holder.listener.runCriticalSection(() -> {
                    for (TransportContext context : holder.backend.loadActiveContexts()) {
                        // Every active context is scheduled with attempt number 1.
                        holder.track.schedule(context, 1);
                    }
                    return null;
                });
                return;
            }
            case 1: {
                EpisodeActivity activity = (EpisodeActivity) this.target;
                activity.selectFirstUnwatched();
                return;
            }
            case 2: {
                FilterActivity activity2 = ((FilterDataCallback) this.target).activity;
                activity2.genreAdapter.notifyDataSetChanged();
                // After the genre list refreshes, the spinner is moved back to the index stored in
                // the shared filter state, so the selection survives the data change.
                activity2.genreSpinner.setSelection(FilterActivity.filterState.sortIndex);
                return;
            }
            case 3: {
                FilterActivity activity3 = ((FilterDataCallback) this.target).activity;
                activity3.countryAdapter.notifyDataSetChanged();
                return;
            }
            case 4: {
                FilterActivity activity4 = ((FilterDataCallback) this.target).activity;
                activity4.subtitleAdapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                ISeeActivity activity6 = (ISeeActivity) this.target;
                Toolbar toolbar = (Toolbar) activity6.binding.toolbar;
                View child = null;
                int i = 0;
                // Picks the first ImageButton among the toolbar's children; if none exists,
                // nothing changes.
                while (i < toolbar.getChildCount()) {
                    View childAt = toolbar.getChildAt(i);
                    if (childAt instanceof ImageButton) {
                        child = childAt;
                        break;
                    }
                    i = i + 1;
                }
                if (child != null) {
                    child.setFocusable(true);
                    // Focusable for key and remote navigation but not in touch mode, so a touch
                    // does not leave the button focused.
                    child.setFocusableInTouchMode(false);
                    PlaybackUtils.applyFocusZoom(child, 8.0f);
                }
                return;
            }
            case 6: {
                LaunchActivity activity7 = (LaunchActivity) this.target;
                activity7.openNextScreen();
                return;
            }
            case 7: {
                PreferenceQueue hours = (PreferenceQueue) this.target;
                // The deque's lock is held while iterating, so writers that lock the same deque
                // cannot change it mid-loop.
                synchronized ((ArrayDeque) hours.items) {
                    SharedPreferences.Editor editor = ((SharedPreferences) hours.preferences).edit();
                    StringBuilder sb = new StringBuilder();
                    for (String item : (ArrayDeque<String>) hours.items) {
                        // A separator follows every item, trailing one included: items a and b
                        // with separator ; give a;b; and an empty deque saves an empty string.
                        sb.append(item);
                        sb.append((String) hours.separator);
                    }
                    // commit writes synchronously on the calling thread, unlike apply.
                    editor.putString((String) hours.key, sb.toString()).commit();
                    return;
                }
            }
            case 8: {
                Genre genre = (Genre) this.target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + genre.intent.getAction() + " Releasing WakeLock.");
                // Completes the pending result with null after the warning, the only step here
                // that changes state.
                genre.pendingResult.complete(null);
                return;
            }
            case 9:
                scheduleRetry();
                return;
            case 10: {
                DownloadsActivity downloads = (DownloadsActivity) this.target;
                View button = null;
                int i = 0;
                while (i < downloads.recyclerView.getChildCount()) {
                    View childAt = downloads.recyclerView.getChildAt(i);
                    // A visibility of 0 means VISIBLE; the first child that is both focusable and
                    // visible gets focus, and with none nothing happens.
                    if (childAt.isFocusable() && childAt.getVisibility() == 0) {
                        button = childAt;
                        break;
                    }
                    i = i + 1;
                }
                if (button != null) {
                    button.requestFocus();
                }
                return;
            }
            case 11:
                ((CatalogGridView) this.target).applyPendingFocus();
                return;
            case 12: {
                PlayerControls playerControls = ((ControlsController) this.target).views;
                View view = playerControls.playerView.findViewById(R.id.video_resize);
                // Stops when the resize control is missing, the controller is not fully shown, or
                // the control already has focus.
                if (view == null || !playerControls.playerView.isControllerFullyVisible() || view.hasFocus()) return;
                View focus = playerControls.playerView.findFocus();
                // Focus moves only when it is not already on an ImageButton; findFocus may return
                // null, which fails instanceof, so focus is then moved.
                if (!(focus instanceof ImageButton)) {
                    view.requestFocus();
                }
                return;
            }
            case 13: {
                SkipButtonController skipButtonController = (SkipButtonController) this.target;
                View view2 = skipButtonController.skipButton;
                if (view2.getVisibility() != 0) return;
                Activity activity14 = skipButtonController.activity;
                // Focus is taken only on a television, with window focus, while the player
                // controller is not fully shown and the button does not already have focus.
                if (AppUtils.isTelevision(activity14) && activity14.hasWindowFocus() && !skipButtonController.views.playerView.isControllerFullyVisible() && !view2.hasFocus()) {
                    view2.requestFocus();
                }
                return;
            }
            case 14: {
                LongPressListener longPressListener = (LongPressListener) this.target;
                // Set before the overlay checks, so it is true even when there is no progress
                // container to hide.
                longPressListener.longPressFired = true;
                StatsOverlay overlay = longPressListener.owner.playerActivity.overlayController;
                View progressContainer = overlay.views.progressContainer;
                if (progressContainer != null) {
                    if (progressContainer.getVisibility() == 0) {
                        // Pending animation is cancelled before hiding, so an animation still
                        // running cannot show the container again; pendingCount goes back to 0
                        // with it.
                        progressContainer.animate().cancel();
                        progressContainer.setVisibility(View.GONE);
                        overlay.pendingCount = 0;
                    }
                }
                return;
            }
            case 15: {
                TrackSettingsController trackSettingsController = (TrackSettingsController) this.target;
                View v = trackSettingsController.controls.fullscreenButton;
                v.requestFocus();
                return;
            }
            case 16:
                ((Carousel) this.target).refresh();
                return;
            case 17: {
                SurfaceHolderFrameWriter.Listener listener = (SurfaceHolderFrameWriter.Listener) this.target;
                listener.onEnded();
                return;
            }
            case 18: {
                SurfaceHolderFrameWriter frameWriter = (SurfaceHolderFrameWriter) this.target;
                SurfaceHolderFrameWriter.f(frameWriter);
                return;
            }
            case 19: {
                DefaultAnalyticsCollector analyticsCollector = (DefaultAnalyticsCollector) this.target;
                analyticsCollector.release();
                return;
            }
            case 20: {
                AdsMediaSource mediaSource = (AdsMediaSource) this.target;
                // The ads-loader call of this lambda is private to AdsMediaSource; no public member does it.
                return;
            }
            case 21: {
                DefaultTrackSelector trackSelector = (DefaultTrackSelector) this.target;
                // The invalidation of this lambda is private to DefaultTrackSelector; no public member does it.
                return;
            }
            case 22: {
                LivePagedList pagedList = (LivePagedList) this.target;
                LivePagedList.a(pagedList);
                return;
            }
            case 23:
                // Room's internal auto-close callback; this Room version has no public member for it.
                return;
            case 24:
                ((CoroutineWorker) this.target).onStopped();
                return;
            case 25: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
                worker.onStopped();
                return;
            }
            case 26:
                ((Job) this.target).cancel(null);
                return;
            case 27: {
                ChannelPublisher publisher = (ChannelPublisher) this.target;
                final App app = (App) publisher.app;
                try {
                    // One-time migration: every stored channel is deleted, and only then is the
                    // flag set. If a deletion throws, the flag stays unset and the migration runs
                    // again next time.
                    if (!PreferenceManager.getDefaultSharedPreferences(app).getBoolean("channel_logo_migrated_v2", false)) {
                        for (ChannelInfo channel : (ArrayList<ChannelInfo>) ChannelStore.loadChannels(app)) {
                            ChannelUtils.deleteChannel(app, channel);
                        }

                        // apply saves in the background, so the flag may not yet be on disk when
                        // this method returns.
                        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("channel_logo_migrated_v2", true).apply();
                    }

                    // Three channels are created and published in the order 3, 2, 1 with their
                    // name and description strings.
                    publisher.publish(ChannelStore.createChannel(app, 3, R.string.tv_channel_bookmarks_name, R.string.tv_channel_bookmarks_description));
                    publisher.publish(ChannelStore.createChannel(app, 2, R.string.tv_channel_continue_name, R.string.tv_channel_continue_description));
                    publisher.publish(ChannelStore.createChannel(app, 1, R.string.tv_channel_new_name, R.string.tv_channel_new_description));

                    Context applicationContext = app.getApplicationContext();
                    ChannelUtils.runOnMainThread(new androidx.profileinstaller.c_2(applicationContext, 2));
                    ChannelUtils.runOnMainThread(new ChannelTask(5));
                    ChannelUtils.runOnMainThread(new ChannelTask(4));

                    // The executor task runs only on a television at API 26 or higher.
                    if (AppUtils.isTelevision(app) && AppUtils.isApi26OrHigher()) {
                        Context appContext = app.getApplicationContext();
                        androidx.profileinstaller.c_2 runnable = new androidx.profileinstaller.c_2(appContext, 3);
                        TvExecutor.EXECUTOR.execute(runnable);
                    }
                } catch (Exception ignored) {
                    LogHolder.report();
                }
                return;
            }
            case 28:
                pauseIfIdle();
                return;
            // Shows playback statistics in the overlay; when no stats are stored yet, nothing is
            // updated.
            default: {
                HlsChunkListener chunkListener = (HlsChunkListener) this.target;
                PlaybackController controller = chunkListener.activity;
                PlaybackStats stats = controller.globals.playbackSettings.playbackInfo;
                if (stats != null) {
                    controller.host.overlayController.updateOverlay(stats);
                }
                return;
            }
        }
    }
}
