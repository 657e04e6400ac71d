/*
 * RxJava scheduler that runs work on the given Android Handler's thread. Workers share the
 * handler, and direct tasks are posted as delayed messages and cancelled by disposing the returned
 * HandlerRunnable.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final Scheduler.Worker createWorker() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public final Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (unit != null) {
            HandlerRunnable runnable = new HandlerRunnable(this.handler, run);
            // The message is untagged, so no worker's dispose() removes it.
            this.handler.sendMessageDelayed(Message.obtain(this.handler, runnable), unit.toMillis(delay));
            return runnable;
        }
        throw new NullPointerException("unit == null");
    }
}
