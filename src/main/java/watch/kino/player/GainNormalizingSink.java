/*
 * Forwarding audio sink that records what it is configured with. configure stores the input format
 * and derives active and outputMode from it before handing on to the wrapped sink. reset returns
 * both to the stereo default. aacInput must be set before configure for the sink to become active.
 */
package watch.kino.player;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.ForwardingAudioSink;

/**
 * Sink of the AAC-to-AC3 setting. It records the input format and the output mode for the stats
 * line: 1 stereo, 2 surround PCM. The AC3 encoder's native libraries are not in the build, so
 * AAC is played as PCM.
 */
public final class GainNormalizingSink extends ForwardingAudioSink {
    public final float gainDb;
    /**
     * Read only in configure; changing it later has no effect until the next configure.
     */
    public volatile boolean aacInput;
    public volatile boolean active;
    /**
     * Starts at 1, stereo, and reset restores it.
     */
    public volatile int outputMode = 1;
    @Nullable public volatile Format inputFormat;

    public GainNormalizingSink(AudioSink sink, float gainDb) {
        super(sink);
        this.gainDb = gainDb;
    }

    @Override
    public void configure(Format inputFormat, int specifiedBufferSize, @Nullable int[] outputChannels)
            throws AudioSink.ConfigurationException {
        // The fields are updated before the wrapped sink is configured, so they already describe
        // the new format even if super.configure throws.
        this.inputFormat = inputFormat;
        // Decoded AAC arrives as PCM; only then is the sink active.
        active = aacInput && MimeTypes.AUDIO_RAW.equals(inputFormat.sampleMimeType);
        // Decoded 6-channel AAC gives 2; stereo AAC, or any input while inactive, gives 1.
        outputMode = active && inputFormat.channelCount > 2 ? 2 : 1;
        super.configure(inputFormat, specifiedBufferSize, outputChannels);
    }

    @Override
    public void reset() {
        active = false;
        outputMode = 1;
        super.reset();
    }
}
