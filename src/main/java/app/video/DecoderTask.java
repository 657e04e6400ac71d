/*
 * Delivers a decoder enable or disable event, with its DecoderCounters, to the listener of an
 * EventDispatcher; type 0 means enabled and any other value means disabled.
 */
package app.video;

import androidx.media3.exoplayer.DecoderCounters;

public final class DecoderTask implements Runnable {
    public final int type;
    public final EventDispatcher owner;
    public final DecoderCounters counters;

    public DecoderTask(EventDispatcher owner, DecoderCounters counters, int i) {
        this.type = i;
        this.owner = owner;
        this.counters = counters;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Waits for pending counter updates before handing them to the listener.
                synchronized (this.counters) {
                }
                this.owner.listener.onDecoderEnabled(this.counters);
                return;
            // The disable path calls the listener without first taking the counters lock.
            default:
                this.owner.listener.onDecoderDisabled(this.counters);
                return;
        }
    }
}
