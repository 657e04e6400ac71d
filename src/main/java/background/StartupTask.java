/*
 * Runnable that only stores its kind; run() has an empty body, so executing it has no effect.
 */
package background;

/**
 * Task posted once by StartupScheduler.scheduleStart (kind 6). Its work is not in the tree, and
 * nothing calls scheduleStart.
 */
public final class StartupTask implements Runnable {

    public final int kind;

    public StartupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
