/*
 * Boosts 16-bit PCM by a fixed factor as one stage of a media3 audio chain. onConfigure decides
 * whether the stage runs at all. It needs enabled set beforehand, because onReset clears it again.
 * When active, queueInput multiplies and clamps each sample into a fresh output buffer, frame by
 * frame.
 */
package watch.kino.player;

import androidx.media3.common.C;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

/**
 * Dialogue gain for 16-bit PCM: with 5.1 input only the centre channel [2] is raised, otherwise
 * every channel. Samples are clamped to the 16-bit range.
 */
public final class GainAudioProcessor extends BaseAudioProcessor {
    /**
     * Linear factor applied to samples; 0 dB gives 1.0, which onConfigure treats as nothing to do.
     */
    public final float gain;
    /**
     * Read only in onConfigure, so it must be set before the format is configured; onReset clears
     * it again.
     */
    public boolean enabled;
    /**
     * Set by the first input holding a whole frame, cleared again by onConfigure, onFlush and
     * onReset.
     */
    public volatile boolean started;
    public volatile boolean active;
    public int channelCount;

    /**
     * @param gainDb boost in dB, 10^(dB/20) as a factor: 6 dB is about 1.995
     */
    public GainAudioProcessor(float gainDb) {
        gain = (float) Math.pow(10.0, gainDb / 20.0f);
    }

    @Override
    public final AudioFormat onConfigure(AudioFormat inputAudioFormat) throws UnhandledAudioFormatException {
        // Both flags are cleared first, so a failed or skipped configure never leaves the stage
        // marked active.
        started = false;
        active = false;
        // Disabled or no gain: the processor stays inactive and the input passes through.
        if (!enabled || gain <= 1.0f) {
            return AudioFormat.NOT_SET;
        }
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            // Other encodings are rejected, not passed through, because queueInput reads every
            // sample as a short.
            throw new UnhandledAudioFormatException(inputAudioFormat);
        }
        channelCount = inputAudioFormat.channelCount;
        active = true;
        return inputAudioFormat;
    }

    @Override
    public final void onFlush() {
        started = false;
    }

    @Override
    public final void onReset() {
        enabled = false;
        started = false;
        active = false;
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        // Two bytes per sample per channel: 5.1 audio gives 12-byte frames.
        int frameBytes = channelCount * 2;
        if (inputBuffer.remaining() >= frameBytes && !started) {
            started = true;
        }
        // Only whole frames are processed: 1002 bytes of stereo give 250 frames, and the 2 extra
        // bytes stay unread in the input.
        int frameCount = inputBuffer.remaining() / frameBytes;
        ByteBuffer outputBuffer = replaceOutputBuffer(frameCount * frameBytes);
        while (inputBuffer.remaining() >= frameBytes) {
            for (int channel = 0; channel < channelCount; channel++) {
                short sample = inputBuffer.getShort();
                // At 6 dB a centre sample of 20000 becomes 39900 and is clamped to 32767; in 5.1
                // the other five channels are copied unchanged.
                float value = channelCount != 6 || channel == 2 ? sample * gain : sample;
                outputBuffer.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value))));
            }
        }
        // flip makes the written samples readable for the next stage.
        outputBuffer.flip();
    }
}
