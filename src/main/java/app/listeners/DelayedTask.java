package app.listeners;

import watch.kino.R;
import app.kino.util.ActivityContainer;
import app.kino.util.ActivityHolder;
import app.kino.util.PlaybackController;

import watch.kino.activity.ActivateActivity;

/**
 * Общий Runnable для трёх отложенных действий.
 * kind 0: ActivateActivity — обновление обратного отсчёта раз в секунду.
 * kind 1: PlaybackController — отложенный вызов со значением.
 * kind 2: ActivityHolder — применение значения и сброс ожидающей задачи.
 */
public final class DelayedTask implements Runnable {
    public final long value;
    public final Object target;
    public final int kind;
    public DelayedTask(Object target, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        long j = this.value;
        Object obj = this.target;
        switch (kind) {
            case 0: {
    ActivateActivity activateActivity = (ActivateActivity) obj;
    // A tick still pending when the countdown stopped leaves the text showState set.
    if (activateActivity.stopped) return;
    // Whole seconds left until the deadline, floored at zero. Example: 4 500 ms left shows 4.
    long max = Math.max(0L, (j - System.currentTimeMillis()) / 1000);
    activateActivity.retryButton.setText(activateActivity.getString(R.string.activate_retry_countdown, Long.valueOf(max)));
    // Re-posts itself every second until countdownStopped is set.
    if (!activateActivity.stopped) {
        activateActivity.retryButton.postDelayed(this, 1000L);
    }
    return;
}
            case 1:
                ((PlaybackController) obj).runDelayed(j);
                return;
            // Every kind other than 0 and 1 lands here. The pending task is cleared after the
            // value is applied.
            default:
                ActivityHolder holder = (ActivityHolder) obj;
                ((ActivityContainer) holder.container).getController().applyValue(j);
                holder.pending = null;
                return;
        }
    }
}
