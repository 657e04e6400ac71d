/*
 * Performs a delayed seek on the legacy player activity, but only while it is still the latest
 * seek request and a player still exists.
 */
package app.listeners;

import watch.kino.activity.LegacyPlayerActivity;

public final class GuardedSeekRunnable implements Runnable {
    public final LegacyPlayerActivity activity;
    /**
     * The generation number captured when the seek was scheduled. run compares it with the
     * activity's seekGeneration.
     */
    public final int index;
    public final int position;
    public final long positionMs;

    public GuardedSeekRunnable(LegacyPlayerActivity legacyPlayerActivity, int index, int position, long positionMs) {
        this.activity = legacyPlayerActivity;
        this.index = index;
        this.position = position;
        this.positionMs = positionMs;
    }

    @Override
    public final void run() {
        LegacyPlayerActivity legacyPlayerActivity = this.activity;
        // Only seeks if no newer request was made in the meantime
        if (this.index == legacyPlayerActivity.seekGeneration && legacyPlayerActivity.player != null) {
            legacyPlayerActivity.seekToPosition(this.position, this.positionMs);
        }
    }
}
