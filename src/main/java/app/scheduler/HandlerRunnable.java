/*
 * Wraps a task posted to an Android Handler so it can be cancelled as an RxJava Disposable, with
 * any failure reported to RxJava's global error handler.
 */
package app.scheduler;

import android.os.Handler;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

public final class HandlerRunnable implements Runnable, Disposable {
    public final Handler handler;
    public final Runnable task;
    public volatile boolean disposed;

    public HandlerRunnable(Handler handler, Runnable run) {
        this.handler = handler;
        this.task = run;
    }

    @Override
    public final void dispose() {
        this.disposed = true;
        // Removes any still-queued message whose callback is this object. A run already in
        // progress is not stopped, and run does not consult the flag.
        this.handler.removeCallbacks(this);
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public final void run() {
        // A task's exception goes to RxJavaPlugins.onError instead of escaping into the looper
        // thread.
        try {
            this.task.run();
        } catch (Throwable th) {
            RxJavaPlugins.onError(th);
        }
    }
}
