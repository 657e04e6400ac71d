package app.scheduler;

import android.os.Handler;

import app.disposable.Disposable;
import app.plugins.Coroutines;

public final class HandlerRunnable implements Runnable, Disposable {
    public final Handler handler;
    public final Runnable task;

    public HandlerRunnable(Handler handler, Runnable run) {
        this.handler = handler;
        this.task = run;
    }

    @Override
    public final void dispose() {
        // Removes this runnable only while it is still queued; after it has run this has no
        // effect.
        this.handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        // A task's exception goes to Coroutines.onError instead of escaping into the looper
        // thread.
        try {
            this.task.run();
        } catch (Throwable th) {
            Coroutines.onError(th);
        }
    }
}
