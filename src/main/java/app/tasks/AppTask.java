/*
 * Runnable holding the App and a kind number; its run makes no calls and changes no state.
 */
package app.tasks;

import watch.kino.App;

/**
 * Task that ClockSync posts on the App's main handler once the clock is trusted (kind 0). What
 * it did then is not in the tree; it does nothing.
 */
public final class AppTask implements Runnable {
    public final App app;
    public final int kind;

    public AppTask(App app, int kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
