/*
 * One Runnable class for three screensaver timers, chosen by kind. Each timer reads and writes the
 * service's player, playedIds, currentUri and failureCount directly, or calls advance or
 * startFeedLoad.
 */
package feed;

import androidx.media3.common.Player;

import watch.kino.screensaver.ScreensaverService;

/**
 * Screensaver timers by kind: 0 the clip's time is up (or a retry after every clip was played),
 * go on to the next; 1 five seconds after a clip started, mark it played if it is playing, else
 * skip it; 2 no feed items yet, load the feeds again.
 */
public final class ScreensaverAction implements Runnable {
    public final ScreensaverService service;
    public final int kind;

    public ScreensaverAction(ScreensaverService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                service.advance(1, false);
                return;
            case 1:
                // When the player is gone, the check does nothing and schedules nothing.
                if (service.player == null) {
                    return;
                }
                // READY counts as success even while paused, since it means the clip has loaded.
                if (service.player.getPlaybackState() == Player.STATE_READY || service.player.isPlaying()) {
                    service.playedIds.add(service.currentUri);
                    // A clip that reached playback resets the failure streak.
                    service.failureCount = 0;
                    ScreensaverService.updateInfo(service);
                } else {
                    service.advance(1, true);
                }
                return;
            // Any kind other than 0 and 1 ends up here, not just 2.
            default:
                service.startFeedLoad();
        }
    }
}
