/*
 * Holds the scrubber's posted tasks, with kind choosing one of several actions on a shared
 * ThumbnailScrubber. Kind 0 seeks to the next queued thumbnail time. Kind 1 refreshes the preview,
 * and kind 2 shows the overlay. Any other kind handles a pending seek that has not completed: it
 * retries up to twice while playing, then marks the position as tracked and pauses.
 */
package watch.kino.player;

import android.view.View;

import app.logging.DebugLog;
import androidx.media3.common.C;


public final class PrefetchRunnable implements Runnable {
    public final int kind;
    public final ThumbnailScrubber owner;

    public PrefetchRunnable(ThumbnailScrubber owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // Prefetching runs only while paused, ready and with an available video view.
                if (owner.player != null && !owner.isPlaying && owner.ready && owner.videoView.isAvailable()) {
                    // seek to the next queued position that has neither a thumbnail nor a failed attempt
                    Long key;
                    long position;
                    do {
                        // Once the queue is used up, the prefetch stops without seeking.
                        // currentIndex advances past every skipped entry, so entries are never
                        // revisited.
                        if (owner.currentIndex >= owner.thumbnailTimes.size()) {
                            return;
                        }
                        key = (Long) owner.thumbnailTimes.get(owner.currentIndex++);
                        position = key;
                    } while (owner.thumbnailCache.get(key) != null || owner.trackedKeys.contains(key));
                    owner.seekTo(position);
                }
            }
            case 1 -> owner.updatePreview(owner.currentPosition, true);
            // Posted on each preview update: shows the preview.
            case 2 -> owner.overlay.setVisibility(View.VISIBLE);
            default -> {
                if (owner.player == null) return;
                // C.TIME_UNSET here means no seek is pending, so nothing is done.
                long seekUs = owner.pendingSeekUs;
                if (seekUs != C.TIME_UNSET) {
                    Object[] args = new Object[]{seekUs, owner.retryCount};
                    DebugLog.logWarning(args);
                    // With retryCount starting at 0, two retries bring it to 2, and the next
                    // timeout falls through to give up.
                    if (owner.isPlaying && owner.retryCount < 2) {
                        owner.retryCount++;
                        owner.seekTo(seekUs);
                        return;
                    }
                    // Adding the key to trackedKeys makes kind 0 skip this position from now on.
                    owner.trackedKeys.add(seekUs);
                    owner.pendingSeekUs = C.TIME_UNSET;
                    owner.pendingPosition = C.TIME_UNSET;
                    owner.player.setPlayWhenReady(false);
                    if (!owner.isPlaying) {
                        owner.handler.post(owner.updateRunnable);
                    }
                }
            }
        }
    }
}
