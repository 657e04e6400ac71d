/*
 * Holds the request number that was current when the refresh-rate change was asked for; on reply
 * it compares that number with the controller's counter and schedules playback only if they still
 * match.
 */
package app.player;

import app.display.PlaybackCallback;

/**
 * Told when the display has switched to the content frame rate, or could not: playback starts
 * then, unless a newer request or a release has moved the controller's generation on.
 */
public final class FrameRateCallback implements PlaybackCallback {
    public final PlaybackController controller;
    public final int requestId;

    public FrameRateCallback(PlaybackController controller, int requestId) {
        this.controller = controller;
        this.requestId = requestId;
    }

    @Override
    public void onRefreshRateApplied(boolean changed) {
        // A stale reply, e.g. id 3 when the counter is already 4, is dropped; whether the rate
        // changed does not matter.
        if (requestId != controller.requestCounter) return;
        // A zero delay schedules the task at once.
        controller.scheduleDelayedTask(0L);
    }
}
