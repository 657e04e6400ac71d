package runnables;

import watch.kino.activity.CollectionsActivity;

/**
 * Kind 5: after CollectionsActivity scrolled its grid back to the top, selects and focuses the
 * first collection.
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
        CollectionsActivity activity = (CollectionsActivity) target;
        activity.gridView.setSelection(0);
        activity.gridView.requestFocus();
    }
}
