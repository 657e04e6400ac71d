package task;

import watch.kino.download.DownloadsActivity;

/**
 * Kind 9: DownloadsActivity's once-a-second tick while started. It reloads the list, which also
 * updates the storage line and the controls, and posts itself again.
 */
public final class RefreshTask implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        DownloadsActivity activity = (DownloadsActivity) target;
        activity.refreshList();
        activity.handler.postDelayed(this, 1000L);
    }
}
