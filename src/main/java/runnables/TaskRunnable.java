/*
 * A Runnable that puts off a scroll-indicator update on the StateHolder until the post runs.
 */
package runnables;

import app.kino.info.StateHolder;

/**
 * Posted after the season strip changed: shows or hides its scroll indicators.
 */
public final class TaskRunnable implements Runnable {
    public final StateHolder holder;
    public final int kind;

    public TaskRunnable(StateHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The strip is read when the post runs, not when the task is built, so the indicators
        // reflect the change that was made.
        holder.updateScrollIndicators();
    }
}
