package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import app.disposable.Disposable;
import app.reactive.Scheduler;
import app.reactive.Worker;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Workers share this handler, but each one tags its own messages so its dispose() removes only
     * those.
     */
    @Override
    public final Worker createWorker() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public final Disposable scheduleDirect(Runnable run, TimeUnit unit) {
        if (unit != null) {
            HandlerRunnable runnable = new HandlerRunnable(this.handler, run);
            // The delay is always zero and unit is only null-checked, so the task runs on a later
            // looper turn. The message is untagged, so no worker's dispose() removes it.
            this.handler.sendMessageDelayed(Message.obtain(this.handler, runnable), unit.toMillis(0L));
            return runnable;
        }
        throw new NullPointerException("unit == null");
    }
}
