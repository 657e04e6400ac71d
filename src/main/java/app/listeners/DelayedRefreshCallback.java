/*
 * Runs after the display refresh rate has been applied and schedules a GuardedSeekRunnable on the
 * activity's handler to resume at the stored group and position.
 */
package app.listeners;

import app.display.PlaybackCallback;
import watch.kino.activity.LegacyPlayerActivity;

public final class DelayedRefreshCallback implements PlaybackCallback {
    public final LegacyPlayerActivity activity;
    public final int requestIndex;
    public final int groupIndex;
    public final long position;
    public DelayedRefreshCallback(LegacyPlayerActivity activity, int requestIndex, int groupIndex, long position){
        this.activity=activity;
        this.requestIndex=requestIndex;
        this.groupIndex=groupIndex;
        this.position=position;
    }
    @Override
    public final void onRefreshRateApplied(boolean hasTrackChanges) {
        LegacyPlayerActivity a=activity;
        // A requestIndex that no longer matches loadRequestId means a newer load has started, so
        // the stale seek is dropped; a null player drops it too.
        if (requestIndex == a.loadRequestId && a.player != null) {
            Runnable seekRunnable = new GuardedSeekRunnable(a, requestIndex, groupIndex, position);
            long delay = hasTrackChanges ? 1_200L : 0L;
            a.handler.postDelayed(seekRunnable, delay);
        }
    }
}
