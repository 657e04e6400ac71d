package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import watch.kino.activity.ISeeActivity;

/**
 * Kind 6: failsafe run 6 s after ISeeActivity showed its cached copy. A request still hanging by
 * then is cancelled and the loading indicators stop, so the cached list stays usable.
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
        ISeeActivity activity = (ISeeActivity) target;
        if (!activity.recentShown || activity.isFinishing()) {
            return;
        }
        activity.cancelPendingRefresh();
        if (activity.historyLoader != null) {
            activity.historyLoader.generation++;
            activity.historyLoader.disposables.clear();
        }
        activity.setLoading(false);
        ((SwipeRefreshLayout) activity.binding.swipeLayout).setRefreshing(false);
    }
}
