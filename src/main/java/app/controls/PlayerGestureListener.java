/*
 * Turns touch gestures on the player view into seeking, volume, brightness and statistics-panel
 * changes. Double taps go to SeekGestureController, which also holds the saved starting volume and
 * brightness. onDown marks a new gesture, and the first onScroll after it decides once whether the
 * drag is horizontal (seek), or starts in the right quarter (volume) or left quarter (brightness).
 * Later scroll events reuse that choice. Horizontal drags only store a target in
 * PlaybackSettings.lastSeekTime and update the overlay; PlayerMessageHandler performs the seek
 * when it handles message 3. Long presses in the top right corner show the statistics panel.
 */
package app.controls;

import watch.kino.R;
import app.logging.DebugLog;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Locale;

import app.logging.LogHolder;
import app.player.AppGlobals;
import app.player.PlaybackSettings;
import stats.StatisticsMode;

import watch.kino.activity.PlayerActivity;

public final class PlayerGestureListener
        extends GestureDetector.SimpleOnGestureListener {
    /**
     * True when the drag began left of 25% of the width reference; brightness changes only on
     * vertical drags.
     */
    public boolean brightnessSwipe;
    /**
     * Set by onDown and cleared by the first onScroll, so the direction and zone flags are fixed
     * once per gesture.
     */
    public boolean gestureStarted;
    public boolean horizontalSeek;
    /**
     * True when the drag began right of 75% of the width reference; volume changes only on
     * vertical drags.
     */
    public boolean volumeSwipe;
    public final SeekGestureController controller;

    public PlayerGestureListener(SeekGestureController ctrl) {
        super();
        controller = ctrl;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        Object[] logArgs = new Object[0];
        LogHolder.DebugLog.getClass();
        DebugLog.logVerbose(logArgs);
        // Double taps seek the same way as quick repeated single taps in onSingleTapUp.
        controller.seekOnDoubleTap(e);
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        gestureStarted = true;
        return super.onDown(e);
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // Triggers only in the top right area: x beyond 60% of playerState.retryCount, used here
        // as the width reference, and y in the top quarter of the player view. With a reference of
        // 1000 and a height of 600, a press at (700, 100) qualifies and one at (500, 100) does
        // not.
        boolean statsTriggered = e.getX() > controller.holder.playerState.retryCount * 0.6f
                && e.getY() < controller.controls.playerView.getHeight() * 0.25f;
        AppCompatActivity act = controller.activity;
        View statsOverlay = act.findViewById(R.id.stats_panel);
        // Acts only when the panel exists and is hidden, so a long press while the panel is
        // visible changes nothing.
        if (statsTriggered && statsOverlay != null && statsOverlay.getVisibility() != View.VISIBLE) {
            AppGlobals appMonitor = controller.holder;
            boolean alwaysShow = PreferenceManager.getDefaultSharedPreferences(act).getBoolean("statistic_always", false);
            int overlayId = 1;
            int mode = StatisticsMode.nextMode(overlayId, alwaysShow);
            PlaybackSettings settings = appMonitor.playbackSettings;
            settings.repeatMode = mode;
            settings.muted = false;

            // Cancels any running animation first, so it cannot overwrite the alpha set here.
            statsOverlay.animate().cancel();
            statsOverlay.setAlpha(1f);
            statsOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Distances are measured from the gesture's start point, not per event, so dx and dy grow
        // over the whole drag.
        float x = e1.getX();
        float dx = x - e2.getX();
        float dy = e1.getY() - e2.getY();
        SeekGestureController ctrl = controller;
        AppGlobals g = ctrl.holder;
        if (gestureStarted) {
            PlayerControls pv = controller.controls;
            if (pv.playerView.isControllerFullyVisible()) {
                pv.playerView.hideController();
            }
            // Decided from the first scroll step only; equal movement on both axes counts as
            // horizontal.
            horizontalSeek = Math.abs(distanceX) >= Math.abs(distanceY);
            float controllerWidth = g.playerState.retryCount;
            volumeSwipe = x > controllerWidth * 0.75f;
            brightnessSwipe = x < controllerWidth * 0.25f;
            gestureStarted = false;
        }

        if (horizontalSeek) {
            PlayerControls ctrl2 = ctrl.controls;
            float width = ctrl2.playerView.getWidth();
            // Drags starting in the outer 10% on either side are ignored; on a 1000 px view x must
            // lie between 100 and 900.
            if (x > width * 0.1f && x < width * 0.9f) {
                float normX = dx / width;
                ControlsController controlsPager = ctrl.playerActivity.uiBinding;
                PlayerControls pv1 = controlsPager.views;
                long current = pv1.playerView.getPlayer().getCurrentPosition();
                long duration = pv1.playerView.getPlayer().getDuration();
                // A right drag (negative normX) scales the remaining time and a left drag scales
                // the elapsed time, each capped at 100 s, by the fraction of the width covered.
                // Example: width 1000, a 200 px right drag at 30 s of 600 s gives normX -0.2,
                // min(100000, 570000) = 100000, so the delta is +20000 ms.
                long seekDelta = (long) (Math.min(100000L, normX > 0 ? current : duration - current) * -normX);
                AppGlobals gPlayer = controlsPager.playerState;
                PlaybackSettings settings = gPlayer.playbackSettings;
                // The target is clamped to the duration at the top and to 0 at the bottom; at 0
                // the delta is also reset to -current, so the label matches the jump.
                settings.lastSeekTime = current + seekDelta;
                if (settings.lastSeekTime > duration) {
                    settings.lastSeekTime = duration;
                } else if (settings.lastSeekTime <= 0L) {
                    seekDelta = -current;
                    settings.lastSeekTime = 0L;
                }

                // Whole seconds truncate toward zero, so a drag worth less than one second shows
                // nothing.
                int delta = (int) seekDelta / 1000;
                if (delta != 0) {
                    AppCompatActivity act = controlsPager.activity;
                    act.findViewById(R.id.adjSpeed).setVisibility(View.VISIBLE);
                    TextView timeControl = act.findViewById(R.id.adjSeekDelta);
                    Locale.getDefault();
                    String sign = delta > 0 ? "+" : "";
                    timeControl.setText(sign + delta + "s");

                    TextView posView = act.findViewById(R.id.adjSeekPosition);
                    Locale.getDefault();
                    String posText = ControlsController.formatTime(settings.lastSeekTime);
                    posView.setText(posText.concat("/"));

                    TextView totalView = act.findViewById(R.id.adjSeekTotal);
                    totalView.setText(ControlsController.formatTime(duration));
                }
            }
        } else {
            // Dragging up makes dy positive, so an upward drag raises volume or brightness by the
            // fraction of the view height covered.
            float normY = dy / controller.controls.playerView.getHeight();
            PlayerActivity act = controller.activity;
            if (volumeSwipe) {
                PlaybackSettings settings = g.playbackSettings;
                // -1 means no starting volume has been captured yet; the value read from stream 3,
                // the music stream, is the base for the whole drag.
                if (controller.savedVolume == -1.0f) {
                    controller.savedVolume = settings.audioManager.getStreamVolume(3);
                    if (controller.savedVolume < 0.0f) {
                        controller.savedVolume = 0.05f;
                    }
                }
                // playerState.playbackSpeed serves as the maximum volume for scaling. With a
                // maximum of 15, a start of 5 and a half-height upward drag, the target is 12.5:
                // it is set as 12 and shown as 83%.
                float maxVolume = g.playerState.playbackSpeed;
                float target = controller.savedVolume + normY * maxVolume;
                if (target > maxVolume) {
                    target = maxVolume;
                } else if (target < 0.0f) {
                    target = 0.0f;
                }
                settings.audioManager.setStreamVolume(3, (int) target, 0);
                int percent = (int) (target / maxVolume * 100.0f);
                String pctStr = percent + "%";
                // Zero percent shows "выключено" and the muted icon.
                String result = percent == 0 ? "выключено" : pctStr;
                act.findViewById(R.id.adjBright).setVisibility(View.GONE);
                act.findViewById(R.id.adjVolume).setVisibility(View.VISIBLE);
                ((ImageView) act.findViewById(R.id.adjVolumeIcon))
                        .setImageResource(percent == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
                act.findViewById(R.id.adjVolumeText).setVisibility(View.VISIBLE);
                ((TextView) act.findViewById(R.id.adjVolumeText)).setText(result);
            }

            if (brightnessSwipe) {
                // The starting brightness is captured once: from the window override if it is
                // positive, otherwise from the system setting scaled from 0–255 to 0–1, or 0.5 if
                // that can't be read, and never below 0.01.
                if (controller.savedBrightness < 0.0f) {
                    float wndBand = act.getWindow().getAttributes().screenBrightness;
                    if (wndBand > 0.0f) {
                        controller.savedBrightness = wndBand;
                    } else {
                        float fromSys;
                        try {
                            int sysBand = Settings.System.getInt(
                                    act.getContentResolver(), "screen_brightness");
                            fromSys = sysBand / 255.0f;
                        } catch (Exception ex) {
                            fromSys = 0.5f;
                        }
                        controller.savedBrightness = fromSys;
                    }
                    if (controller.savedBrightness < 0.01f) {
                        controller.savedBrightness = 0.01f;
                    }
                }
                PlaybackSettings settings = g.playbackSettings;
                // While settings.volume is -1, it receives the window's brightness as it was
                // before the first change.
                if (settings.volume == -1.0f) {
                    settings.volume = act.getWindow().getAttributes().screenBrightness;
                }
                act.findViewById(R.id.adjBright).setVisibility(View.VISIBLE);
                WindowManager.LayoutParams lp = act.getWindow().getAttributes();
                // Clamped to 0.01–1, because negative values in WindowManager.LayoutParams mean
                // "no override" rather than dim.
                lp.screenBrightness = controller.savedBrightness + normY;
                if (lp.screenBrightness > 1.0f) {
                    lp.screenBrightness = 1.0f;
                } else if (lp.screenBrightness < 0.01f) {
                    lp.screenBrightness = 0.01f;
                }
                TextView band = (TextView) act.findViewById(R.id.adjBand);
                band.setText(String.format(Locale.getDefault(), "%d%%",
                        (int) (lp.screenBrightness * 100.0f)));
                act.getWindow().setAttributes(lp);
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // A single tap within 700 ms of the last seeking tap continues the same run, so quick taps
        // keep adding steps to the total.
        long elapsed = android.os.SystemClock.uptimeMillis();
        SeekGestureController ctrl = controller;
        if (elapsed - controller.lastTapTime <= 700) {
            ctrl.seekOnDoubleTap(e);
        }
        return super.onSingleTapUp(e);
    }
}
