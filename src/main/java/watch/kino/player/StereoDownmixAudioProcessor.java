package watch.kino.player;

import app.logging.DebugLog;
import androidx.media3.common.C;
import androidx.media3.common.audio.BaseAudioProcessor;

import app.logging.LogHolder;

import java.nio.ByteBuffer;

/**
 * Downmixes 5.1 PCM to stereo with configurable dialogue gain.
 * Output is normalized to prevent clipping regardless of gain setting.
 * <p>
 * Assumes the 5.1 channel order:
 * L, R, C, LFE, Ls, Rs
 * where LFE is channel [3] and surround channels are [4] (Ls) and [5] (Rs).
 */
public final class StereoDownmixAudioProcessor extends BaseAudioProcessor {
    public static final float SQRT_HALF = (float) Math.sqrt(0.5);
    private static final String TAG = "AudioProcessing";
    public final float centerGain;  // combined dialogue boost and volume reduction
    public final float outputScale; // normalization to prevent clipping
    public boolean enabled;

    public volatile boolean started;

    /**
     * @param dialogueBoostDb boost in dB applied to center (dialogue) channel
     */
    public StereoDownmixAudioProcessor(float dialogueBoostDb) {
        // Converts dB to a linear factor, 10^(dB/20); for example 6 dB gives about 1.995, so
        // centerGain is about 1.41.
        float dialogueLinear = (float) Math.pow(10.0, dialogueBoostDb / 20.0f);
        // The center is mixed at SQRT_HALF scaled by the boost; 0 dB gives about 0.707, and
        // outputScale becomes 1/(0.707+1+0.5+0.707), about 0.343.
        centerGain = dialogueLinear * SQRT_HALF;
        // Max sum: (1 + centerGain + 0.5 + SQRT_HALF)
        outputScale = 1.0f / (centerGain + 1.0f + 0.5f + SQRT_HALF);
    }

    @Override
    public final AudioFormat onConfigure(AudioFormat inputAudioFormat) throws UnhandledAudioFormatException {
        started = false;
        // Returning NOT_SET leaves the processor inactive, so disabled or non-6-channel input
        // passes through unchanged.
        if (!enabled || inputAudioFormat.channelCount != 6) {
            return AudioFormat.NOT_SET;
        }
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            // Exactly 6 channels, but wrong data encoding.
            throw new UnhandledAudioFormatException(inputAudioFormat);
        }
        return new AudioFormat(inputAudioFormat.sampleRate, 2, inputAudioFormat.encoding);
    }

    @Override
    public final void onFlush() {
        started = false;
    }

    @Override
    public final void onReset() {
        enabled = false;
        started = false;
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        // started is cleared on configure, flush and reset, so listeners fire once per start, on
        // the first full frame.
        if (inputBuffer.remaining() >= 6 * 2 && !started) {
            started = true;
            LogHolder.tag(TAG);
            DebugLog.debug();
        }

        // 6 channels of 2 bytes each make 12 bytes per frame; a trailing partial frame stays
        // unread in inputBuffer.
        int frameCount = inputBuffer.remaining() / (6 * 2);
        ByteBuffer outputBuffer = replaceOutputBuffer(frameCount * 2 * 2);

        while (inputBuffer.remaining() >= 6 * 2) {
            // Reads must follow the L, R, C, LFE, Ls, Rs order assumed above.
            short left = inputBuffer.getShort();
            short right = inputBuffer.getShort();
            short center = inputBuffer.getShort();
            short lfe = inputBuffer.getShort();
            short ls = inputBuffer.getShort();
            short rs = inputBuffer.getShort();

            // Part shared by both output channels
            float shared = 0.5f * lfe + centerGain * center;

            float l = left + shared + SQRT_HALF * ls;
            float r = right + shared + SQRT_HALF * rs;

            l *= outputScale;
            r *= outputScale;

            // outputScale keeps full-scale input within the 16-bit range, so the clamp only guards
            // the rounding edge.
            outputBuffer.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(l))));
            outputBuffer.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(r))));
        }
        // Flips the buffer so the written samples become readable.
        outputBuffer.flip();

    }
}
