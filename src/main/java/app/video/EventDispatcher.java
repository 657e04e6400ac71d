/*
 * Holds a Handler and a listener and posts DecoderTask instances, so that decoder enable and
 * disable events reach the listener on the handler's thread rather than the caller's.
 */
package app.video;

import playback.PlayerPatterns;

import android.os.Handler;

import androidx.media3.exoplayer.DecoderCounters;

public final class EventDispatcher {
    public final int type;
    public final Handler handler;
    public final PlayerPatterns listener;

    public EventDispatcher(Handler handler, PlayerPatterns playerPatterns, int i) {
        this.type = i;
        this.handler = handler;
        this.listener = playerPatterns;
    }

    /**
     * Type 0 posts an enabled event and any other type posts a disabled one. Both paths first
     * enter and leave the counters lock, so writes made under that lock by another thread are
     * visible before the task is queued.
     */
    public final void dispatch(DecoderCounters counters) {
        switch (this.type) {
            case 0:
                postEvent(counters);
                return;
            default:
                synchronized (counters) {
                }
                this.handler.post(new DecoderTask(this, counters, 1));
                return;
        }
    }

    private void postEvent(DecoderCounters counters) {
        synchronized (counters) {
        }
        this.handler.post(new DecoderTask(this, counters, 0));
    }
}
