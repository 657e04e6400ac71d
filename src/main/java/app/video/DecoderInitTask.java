/*
 * Carries one decoder-initialized event (decoder name, initialization timestamp and initialization
 * duration) and delivers it when run. The int type picks the receiver. Types 0 and 1 call the
 * video or audio callback on the listener of this package's EventDispatcher. Type 2 hands the
 * values to the media3 audio dispatcher, and any other value hands them to the media3 video
 * dispatcher.
 */
package app.video;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class DecoderInitTask implements Runnable {
    public final int type;
    public final Object target;
    public final String decoderName;
    public final long initializedAtMs;
    public final long initDurationMs;

    /**
     * The selector comes last. The target must be the class that the type expects, or run throws
     * ClassCastException at its cast.
     */
    public DecoderInitTask(Object target, String decoderName, long initializedAtMs, long initDurationMs, int i) {
        this.type = i;
        this.target = target;
        this.decoderName = decoderName;
        this.initializedAtMs = initializedAtMs;
        this.initDurationMs = initDurationMs;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((EventDispatcher) this.target).listener.onVideoDecoderInitialized(this.decoderName, this.initializedAtMs, this.initDurationMs);
                return;
            case 1:
                ((EventDispatcher) this.target).listener.onAudioDecoderInitialized(this.decoderName, this.initializedAtMs, this.initDurationMs);
                return;
            case 2:
                AudioRendererEventListener.EventDispatcher.m((AudioRendererEventListener.EventDispatcher) this.target, this.decoderName, this.initializedAtMs, this.initDurationMs);
                return;
            default:
                VideoRendererEventListener.EventDispatcher.a((VideoRendererEventListener.EventDispatcher) this.target, this.decoderName, this.initializedAtMs, this.initDurationMs);
                return;
        }
    }
}
