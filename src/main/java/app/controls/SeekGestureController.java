/*
 * Holds the state shared by the player's touch gestures and performs double-tap seeking. The
 * constructor creates the main-thread PlayerMessageHandler and the mode 0 PlayerRunnable and
 * stores both on playerState. seekOnDoubleTap seeks 10 s per tap on the outer thirds of the view.
 * It adds consecutive taps in one direction into a running total shown next to the finger, and
 * schedules the indicator fade 700 ms after the latest tap.
 */
package app.controls;

import watch.kino.R;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.Player;

import java.util.Locale;

import app.player.AppGlobals;
import app.player.PlayerState;
import app.kino.ui.ViewRunnable;

import watch.kino.activity.PlayerActivity;

public final class SeekGestureController {
    public final PlayerActivity activity;
    public final AppGlobals holder;
    public final PlayerControls controls;
    public final PlayerActivity playerActivity;
    public int lastTapDirection;
    /**
     * Uptime of the last seeking tap; onSingleTapUp also reads it to continue a run.
     */
    public long lastTapTime;
    /**
     * Milliseconds moved in the current run of same-direction taps.
     */
    public long seekAccumulated;
    /**
     * -1 marks that no starting brightness or volume has been captured; PlayerGestureListener
     * fills both at the start of a drag.
     */
    public float savedBrightness = -1f;
    public float savedVolume = -1f;

    public SeekGestureController(PlayerActivity activity, AppGlobals holder, PlayerControls controls, PlayerActivity playerActivity) {
        this.activity = activity;
        this.holder = holder;
        this.controls = controls;
        this.playerActivity = playerActivity;
        AppGlobals session = holder;
        PlayerControls pv = controls;
        PlayerActivity act = activity;
        PlayerMessageHandler handler = new PlayerMessageHandler(Looper.getMainLooper(), session, pv, act);
        holder.playerState.sessionHelper = handler;
        session.playerState.itemListener = new PlayerRunnable(activity, 0);
    }

    public final void seekOnDoubleTap(MotionEvent event) {
        Player player = controls.playerView.getPlayer();
        int viewWidth = controls.playerView.getWidth();
        if (player == null || viewWidth <= 0) return;
        // Skips media whose duration is unknown (C.TIME_UNSET), since the target could not be
        // clamped.
        if (player.getDuration() == -9223372036854775807L) return;

        int direction;
        // The middle third does nothing; on a 900 px view a tap below x 300 seeks back and one
        // above x 600 seeks forward.
        if (event.getX() < viewWidth / 3.0f) {
            direction = -1;
        } else if (event.getX() > viewWidth * 2.0f / 3.0f) {
            direction = 1;
        } else {
            direction = 0;
        }
        if (direction == 0) return;

        long now = SystemClock.uptimeMillis();
        // A run continues only in the same direction and within 700 ms of the previous tap;
        // otherwise the total restarts at 0.
        if ((direction != lastTapDirection) || (now - lastTapTime > 700)) {
            seekAccumulated = 0L;
        }
        lastTapDirection = direction;
        lastTapTime = now;

        long currentPos = player.getCurrentPosition();
        long targetPos = currentPos + direction * 10000L;
        PlayerState state = holder.playerState;
        // Backward seeks on the session's own player use the controller's seek-back increment when
        // it is over 3 s; an increment of 15000 moves back 15 s, otherwise the step stays 10 s.
        if (direction < 0 && player == state.player) {
            long skipBack = playerActivity.playbackController.getSeekBackIncrement();
            if (skipBack > 3000L) {
                targetPos = currentPos + skipBack * direction;
            }
        }
        long duration = player.getDuration();
        // Because of the clamp, the total counts real movement: a back tap at 4 s adds -4000, not
        // -10000.
        targetPos = Math.max(0L, Math.min(targetPos, duration));
        seekAccumulated += targetPos - currentPos;
        player.seekTo(targetPos);

        boolean onLeft = direction < 0;
        int absoluteSeconds = (int) (Math.abs(seekAccumulated) / 1000L);
        float touchX = event.getX();
        float touchY = event.getY();

        int activeId = onLeft ? R.id.tap_left : R.id.tap_right;
        int inactiveId = onLeft ? R.id.tap_right : R.id.tap_left;

        AppCompatActivity act = activity;
        View indicator = act.findViewById(activeId);
        View otherIndicator = act.findViewById(inactiveId);

        otherIndicator.animate().cancel();
        otherIndicator.setVisibility(View.GONE);
        indicator.animate().cancel();
        indicator.setAlpha(1f);
        indicator.setVisibility(View.VISIBLE);

        int labelId = onLeft ? R.id.tap_left_label : R.id.tap_right_label;
        TextView labelText = act.findViewById(labelId);
        Locale.getDefault();
        labelText.setText((onLeft ? "-" : "+") + absoluteSeconds);

        // measure(0,0) sizes the indicator before layout. It sits 70 dp right of a left tap, or
        // 100 dp plus its own width left of a right tap, centred vertically on the finger.
        indicator.measure(0, 0);
        float density = act.getResources().getDisplayMetrics().density;
        float indicatorX = onLeft
                ? touchX + density * 70f
                : touchX - density * 100f - indicator.getMeasuredWidth();
        indicator.setTranslationX(indicatorX);
        indicator.setTranslationY(touchY - indicator.getMeasuredHeight() / 2f);

        int[] dots;
        dots = onLeft ? new int[]{R.id.tap_left_dot1, R.id.tap_left_dot2}
                : new int[]{R.id.tap_right_dot1, R.id.tap_right_dot2};

        for (int i = 0; i < dots.length; i++) {
            View dot = act.findViewById(dots[i]);
            dot.animate().cancel();
            dot.setAlpha(0.2f);
            // The dots brighten one after another, 120 ms apart.
            dot.animate().alpha(1f).setStartDelay(i * 120L).setDuration(180L).withEndAction(new ViewRunnable(dot, 2)).start();
        }

        PlayerState lastState = holder.playerState;
        // Removing before posting restarts the 700 ms timer, so the indicators fade only after the
        // last tap.
        lastState.sessionHelper.removeCallbacks(lastState.itemListener);
        lastState.sessionHelper.postDelayed(lastState.itemListener, 700L);
    }
}
