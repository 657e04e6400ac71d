/*
 * Wraps an optional action in a Runnable; the stored kind does not affect run.
 */
package app.runnables;

/**
 * Runs a dialog's neutral-button action (kind 6); a missing action does nothing.
 */
public final class RunnableTask implements Runnable {

    public final Runnable action;
    public final int kind;

    public RunnableTask(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Null-checked, so a dialog without a neutral action can still post this.
        if (action != null) action.run();
    }
}
