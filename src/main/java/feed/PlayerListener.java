/*
 * Passes Media3 player events back into ScreensaverService. An error raises failureCount and skips
 * ahead with advance(1, true). A size change runs updateInfo again, so the info line follows the
 * new resolution.
 */
package feed;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import watch.kino.screensaver.ScreensaverService;

/**
 * Screensaver player events: a failing clip is skipped, a new video size refreshes the info line.
 */
public final class PlayerListener implements Player.Listener {
    public final ScreensaverService service;

    public PlayerListener(ScreensaverService service) {
        this.service = service;
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Incremented before advance, so advance runs with the new count.
        service.failureCount++;
        service.advance(1, true);
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        ScreensaverService.updateInfo(service);
    }
}
