/*
 * Drives the player's on-screen controls as controller visibility changes: it fades control groups
 * in and out, hides the system bars and repositions the stats view. It also rebinds the player on
 * resume and keeps the duration label current. ScrubListener writes scrubPosition while the user
 * drags the time bar, and updateRemainingTime prefers that value over the player's position so the
 * label follows the drag. Deferred work is posted either to a main-looper Handler or to the player
 * view.
 */
package app.controls;

import app.logging.DebugLog;
import app.listeners.ViewRunnable;
import app.logging.LogHolder;
import app.player.AppGlobals;
import tasks.RefreshTask;
import app.tasks.SwitchRunnable;
import app.video.EventTask;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.ui.PlayerView;

import java.util.Formatter;
import java.util.Locale;

import watch.kino.R;
import watch.kino.activity.PlayerActivity;
import watch.kino.model.PlaybackStats;
import watch.kino.player.PlayerBinder;

public final class ControlsController {
    public final Handler handler;
    public final PlayerControls views;
    public final AppGlobals playerState;
    public final PlayerActivity playerActivity;
    /**
     * Holds C.TIME_UNSET when no scrub position is set; any other value replaces the player
     * position in updateRemainingTime.
     */
    public long scrubPosition;
    public PlayerBinder adapter;
    public SkipButtonController segmentsState;
    /**
     * Set by ScrubListener to whether playback was requested when a scrub started, so the stop
     * handler can act on it.
     */
    public boolean showRemaining;
    /**
     * Chooses between a negative remaining-time label and the plain duration.
     */
    public boolean showRemainingTime;
    public final PlayerActivity activity;
    public boolean controlsVisible;

    public ControlsController(PlayerActivity activity, AppGlobals playerState, PlayerControls views, PlayerActivity playerActivity) {
        this.handler = new Handler(Looper.getMainLooper());
        this.scrubPosition = C.TIME_UNSET;
        this.activity = activity;
        this.playerState = playerState;
        this.views = views;
        this.playerActivity = playerActivity;
    }

    /**
     * Cancels any running animation first so a new fade replaces a half-finished one. A view that
     * is not yet visible starts at alpha 0 so it fades in rather than popping. A fade-out forces
     * VISIBLE so the 250 ms animation is seen, then runs a ViewRunnable on the view when it ends.
     * A null view is ignored.
     */
    public static void animateFade(View view, boolean appear) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (appear) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1.0f).setDuration(250L).start();
        } else {
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(0.0f).setDuration(250L).withEndAction(new app.kino.ui.ViewRunnable(view, 4)).start();
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3,725,000 ms gives 3725 s, shown as
     * 01:02:05, while 65,000 ms has no hours and gives 01:05. Sub-second remainders are dropped.
     */
    public static String formatTime(long milliseconds) {
        int totalSeconds = (int) (milliseconds / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
        }
    }

    public final void hideSystemUi() {
        Object[] args = new Object[0];
        LogHolder.DebugLog.getClass();
        DebugLog.logVerbose(args);
        this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Rebinds the adapter to the current player and resumes the player view. For the skip
     * controller it sets userSeeking, which SkipButtonController.update requires, and replaces any
     * pending hideRunnable with a fresh post so only one is queued.
     */
    public final void resume() {
        PlayerBinder pi = this.adapter;
        if (pi != null) {
            pi.bind(this.playerState.playerState.player);
        }
        PlayerView pv = this.views.playerView;
        if (pv != null) {
            pv.onResume();
        }
        SkipButtonController ss = this.segmentsState;
        if (ss != null) {
            ss.userSeeking = true;
            Handler handler = ss.handler;
            RefreshTask refreshTask = ss.hideRunnable;
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    public final void onVisibilityChanged(int visibility) {
        boolean z = (visibility == View.VISIBLE);
        PlayerControls pc = this.views;
        if (z && this.controlsVisible) {
            pc.playerView.post(new SwitchRunnable(this, 12));
        }
        Object[] args = {z ? "VISIBLE" : "GONE"};
        LogHolder.DebugLog.getClass();
        DebugLog.logVerbose(args);
        if (!z) {
            hideSystemUi();
            SkipButtonController ss = this.segmentsState;
            if (ss != null) {
                pc.playerView.post(new SwitchRunnable(ss, 13));
            }
        }
        animateFade(pc.contentView, z);
        int playbackMode = this.playerState.playbackSettings.repeatMode;
        PlayerActivity pa = this.playerActivity;
        // The progress container is faded only when repeatMode equals 2, and only then are overlay
        // stats refreshed on appearance.
        if (playbackMode == 2) {
            animateFade(pc.progressContainer, z);
            if (z) {
                PlaybackStats stats = this.playerState.playbackSettings.playbackInfo;
                pa.overlayController.updateOverlay(stats);
            }
        }
        animateFade(pc.loadingContainer, z);
        // The stats view's bottom margin is 130 dp while controls show and 0 when hidden; at
        // density 2.0 that is 260 px.
        float density = this.activity.getResources().getDisplayMetrics().density;
        int maxBarHeight;
        if (z) {
            maxBarHeight = (int) (130.0f * density);
        } else {
            maxBarHeight = 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pc.statsHelper.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, maxBarHeight);
        pc.statsHelper.setLayoutParams(layoutParams);
        TrackSettingsController trackSettingsController = pa.trackMenu;
        Window w = trackSettingsController.dialogWindow;
        // An EventTask is posted to the track dialog's decor view only when that dialog has a
        // window.
        if (w != null) {
            w.getDecorView().post(new EventTask(trackSettingsController, w, 25));
        }
        if (z) {
            View lc = pc.loadingContainer;
            if (lc instanceof ViewGroup && ((ViewGroup)lc).getChildCount() > 0) {
                View indicator = ((ViewGroup)pc.loadingContainer).getChildAt(0);
                indicator.post(new ViewRunnable(this, indicator, density, 1));
            }
        }
    }

    public final void updateRemainingTime() {
        TextView timeText = this.activity.findViewById(R.id.exo_duration);
        if (timeText == null) {
             return;
        }
        
        AppGlobals playerState = this.playerState;
        Player player = playerState.playerState.player;
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        if (duration == C.TIME_UNSET) {
             return;
        }
        long position;
        // While a scrub position is held the label follows the drag instead of the playback head.
        if (this.scrubPosition != C.TIME_UNSET) {
            position = this.scrubPosition;
        } else {
            position = this.playerState.playerState.player.getCurrentPosition();
        }
        // Clamped at zero so a position beyond the duration never yields a negative remainder. For
        // example, a duration of 600,000 ms at position 150,000 ms leaves 450,000 ms, shown after
        // a leading minus.
        long remaining = Math.max(0, duration - position);
        if (this.showRemainingTime) {
            timeText.setText("-" + Util.getStringForTime(new StringBuilder(), new Formatter(), remaining));
        } else {
            timeText.setText(Util.getStringForTime(new StringBuilder(), new Formatter(), duration));
        }
    }
}
