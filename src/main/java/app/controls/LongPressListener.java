/*
 * Tells a long press from a tap on one view. A press schedules longPressRunnable after delayMillis
 * on the controller's handler; moving past touchSlop, releasing, or action 3 removes it. A release
 * within touchSlop while longPressFired is still false is passed to the activity's
 * handleStatsTouch as a tap.
 */
package app.controls;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import app.tasks.SwitchRunnable;

public final class LongPressListener implements View.OnTouchListener {
    public final ControlsController owner;
    public float downX;
    public final long delayMillis;
    public final int touchSlop;
    public boolean longPressFired;
    public float downY;
    public final Handler handler;
    public final SwitchRunnable longPressRunnable;

    public LongPressListener(ControlsController owner, long delayMillis, int touchSlop) {
        this.longPressRunnable = new SwitchRunnable(this, 14);
        this.owner = owner;
        this.delayMillis = delayMillis;
        this.touchSlop = touchSlop;
        this.longPressFired = false;
        this.handler = owner.handler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        SwitchRunnable runnable = this.longPressRunnable;
        Handler handler = this.handler;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    // Any action other than down, up, move and 3 is left unconsumed; action 3
                    // drops the pending runnable.
                    if (action != 3) {
                        return false;
                    }
                    handler.removeCallbacks(runnable);
                    return true;
                }
                int touchSlop = this.touchSlop;
                double distance = Math.hypot(motionEvent.getX() - this.downX, motionEvent.getY() - this.downY);
                // Small jitter within touchSlop keeps the long press pending; distance is always
                // measured from the press point.
                if (distance > touchSlop) {
                    handler.removeCallbacks(runnable);
                }
            } else {
                handler.removeCallbacks(runnable);
                int touchSlop = this.touchSlop;
                double distance = Math.hypot(motionEvent.getX() - this.downX, motionEvent.getY() - this.downY);
                if (!this.longPressFired && distance <= touchSlop) {
                    this.owner.playerActivity.handleStatsTouch();
                }
            }
        } else {
            // longPressFired is reset on every press so a tap after an earlier long press is still
            // recognised.
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            this.longPressFired = false;
            handler.postDelayed(runnable, this.delayMillis);
        }
        // Consuming the press lets this listener keep receiving the rest of the gesture.
        return true;
    }
}
