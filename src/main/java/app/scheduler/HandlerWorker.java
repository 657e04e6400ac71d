/*
 * RxJava worker that posts tasks to one Android Handler and can cancel all of its pending tasks at
 * once. Each message carries the worker as its obj, and dispose uses that to find them.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class HandlerWorker extends Scheduler.Worker {
    public volatile boolean disposed;
    public final Handler handler;

    public HandlerWorker(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void dispose() {
        this.disposed = true;
        // Removes every pending message whose obj is this worker, that is, every task scheduled
        // through it that has not yet run.
        this.handler.removeCallbacksAndMessages(this);
    }

    @Override
    public final Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        Disposable disposed = EmptyDisposable.INSTANCE;
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        // A disposed worker accepts no new tasks and returns the empty disposable.
        if (this.disposed) {
            return disposed;
        }
        HandlerRunnable runnable = new HandlerRunnable(this.handler, run);
        Message message = Message.obtain(this.handler, runnable);
        // Tag the message with this worker so dispose() can remove it.
        message.obj = this;
        this.handler.sendMessageDelayed(message, unit.toMillis(delay));
        // Checked again after posting because dispose may run between the first check and the
        // send; in that case the task just posted is removed.
        if (!this.disposed) {
            return runnable;
        }
        this.handler.removeCallbacks(runnable);
        return disposed;
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }
}
