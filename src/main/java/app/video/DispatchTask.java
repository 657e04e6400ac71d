/*
 * Delivers a dropped-frames report, a frame count plus elapsed milliseconds, either to an
 * EventDispatcher listener (type 0) or to a LegacyPlayerActivity (any other type).
 */
package app.video;

import watch.kino.activity.LegacyPlayerActivity;

public final class DispatchTask implements Runnable {
    public final int type;
    public final Object target;
    public final int count;
    public final long elapsedMs;

    /**
     * Here the type is the third argument, not the last as in the sibling task classes.
     */
    public DispatchTask(Object object, int count, int type, long time) {
        this.type = type;
        this.target = object;
        this.count = count;
        this.elapsedMs = time;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((EventDispatcher) this.target).listener.onDroppedFrames(this.count, this.elapsedMs);
                return;
            default:
                LegacyPlayerActivity activity = (LegacyPlayerActivity) this.target;
                // The report is dropped when the player is null or the activity is finishing or
                // destroyed, because the activity can be torn down before this runs.
                if (activity.player != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.handleDroppedFrames(this.count, this.elapsedMs);
                }
        }
    }
}
