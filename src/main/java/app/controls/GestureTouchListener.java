/*
 * Routes touches on the player surface through a GestureDetector and finishes each gesture on
 * release. On ACTION_UP it clears the seek gesture controller's saved volume and brightness and
 * derives the return value from whether any adjustment overlay is showing. It then posts message 3
 * to the session helper when a seek time is recorded and reschedules message 4. An unhandled
 * release that moved no more than touchSlop from the press point counts as a tap and is offered to
 * the activity's handleStatsTouch.
 */
package app.controls;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.player.AppGlobals;
import watch.kino.R;

public final class GestureTouchListener implements View.OnTouchListener {
    public final ControlsController owner;
    public float downX;
    public final GestureDetector detector;
    public final int touchSlop;
    public float downY;

    public GestureTouchListener(ControlsController owner, GestureDetector detector, int touchSlop) {
        this.owner = owner;
        this.detector = detector;
        this.touchSlop = touchSlop;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Press coordinates are kept so the release can measure how far the finger travelled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
            this.downY = event.getY();
        }
        
        // The detector sees every event, but on release its result is replaced by the overlay
        // check below.
        boolean handled = this.detector.onTouchEvent(event);
        
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP) {
             ControlsController controller = this.owner;
             SeekGestureController gestureHandler = controller.playerActivity.gestureHandler;
             
             gestureHandler.savedVolume = -1.0f;
             gestureHandler.savedBrightness = -1.0f;
             
             AppCompatActivity activity = gestureHandler.activity;
             // all gesture overlays hidden means the gesture did not adjust anything
             if (activity.findViewById(R.id.adjTime).getVisibility() == View.GONE
                     && activity.findViewById(R.id.adjVolume).getVisibility() == View.GONE
                     && activity.findViewById(R.id.adjBright).getVisibility() == View.GONE
                     && activity.findViewById(R.id.adjSpeed).getVisibility() == View.GONE) {
                handled = false;
             } else {
                handled = true;
             }
             AppGlobals playerState = gestureHandler.holder;
             if (playerState.playbackSettings.lastSeekTime >= 0) {
                 playerState.playerState.sessionHelper.removeMessages(3);
                 playerState.playerState.sessionHelper.sendEmptyMessage(3);
             }
             
             // Removing before sending leaves a single message 4 queued, 500 ms after the latest
             // release.
             playerState.playerState.sessionHelper.removeMessages(4);
             playerState.playerState.sessionHelper.sendEmptyMessageDelayed(4, 500L);

             if (!handled) {
                 float deltaX = event.getX() - this.downX;
                 float deltaY = event.getY() - this.downY;
                 // For example, a press at (100, 100) and release at (103, 104) gives a distance
                 // of 5, which counts as a tap whenever touchSlop is at least 5.
                 double distance = Math.hypot(deltaX, deltaY);
                 // Returns true early only when handleStatsTouch reports that it consumed the tap.
                 if (distance <= this.touchSlop) {
                     if (controller.playerActivity.handleStatsTouch()) {
                        handled = true;
                        return handled;
                    }
                 }
             }
        }
        
        return handled;
    }
}
