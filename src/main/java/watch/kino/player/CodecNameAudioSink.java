/*
 * Wraps another audio sink and reports a display name for the stream's codec, but only when raw
 * PCM has been written to the device. configure, flush, reset and release clear the output flag,
 * and handleBuffer sets it after the delegate accepts a non-empty buffer. codecMimeType is
 * assigned from outside and cleared only on reset. getCodecDisplayName combines these three fields
 * into a short label.
 */
package watch.kino.player;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.ForwardingAudioSink;

import java.nio.ByteBuffer;
import java.util.Locale;

public final class CodecNameAudioSink extends ForwardingAudioSink {

    /**
     * Turns true only after the delegate consumes a buffer that held bytes. It is volatile so a
     * reader on another thread sees the change from the audio thread.
     */
    public volatile boolean hasOutput;
    public boolean isRawInput;
    @Nullable public volatile String codecMimeType;

    public CodecNameAudioSink(AudioSink sink) {
        super(sink);
    }

    @Override
    public void configure(Format inputFormat, int specifiedBufferSize, @Nullable int[] outputChannels)
            throws AudioSink.ConfigurationException {
        hasOutput = false;
        // Raw input means the sink receives decoded PCM. In that case the source codec is known
        // only through codecMimeType.
        isRawInput = MimeTypes.AUDIO_RAW.equals(inputFormat.sampleMimeType);
        super.configure(inputFormat, specifiedBufferSize, outputChannels);
    }

    @Override
    public void flush() {
        hasOutput = false;
        super.flush();
    }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount)
            throws AudioSink.InitializationException, AudioSink.WriteException {
        // This is read before the delegate call because consuming the buffer can advance its
        // position to the limit. A check made afterwards would then report no data.
        boolean hadData = buffer.hasRemaining();
        boolean consumed = super.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount);
        if (consumed && hadData)
            hasOutput = true;
        return consumed;
    }

    @Nullable
    public String getCodecDisplayName() {
        // Returns null until PCM has actually been played, or when the sink is fed encoded
        // passthrough audio.
        if (hasOutput && isRawInput) {
            String mime = codecMimeType;
            return mime != null
                    && !MimeTypes.AUDIO_RAW.equals(mime)
                    ? switch (mime) {
                case MimeTypes.AUDIO_TRUEHD -> "TrueHD";
                case MimeTypes.AUDIO_E_AC3_JOC -> "EAC3 Atmos";
                case MimeTypes.AUDIO_E_AC3 -> "EAC3";
                case MimeTypes.AUDIO_AC3 -> "AC3";
                case MimeTypes.AUDIO_DTS_HD -> "DTS-HD";
                case MimeTypes.AUDIO_DTS -> "DTS";
                case MimeTypes.AUDIO_AAC -> "AAC";
                case MimeTypes.AUDIO_MPEG -> "MP3";
                // Unlisted types lose their leading "audio/" and are upper-cased in the root
                // locale. For example, "audio/opus" becomes "OPUS".
                default ->
                        mime.replaceFirst("^" + MimeTypes.BASE_TYPE_AUDIO + "/", "")
                                .toUpperCase(Locale.ROOT);
            } : null;
        } else {
            return null;
        }
    }

    @Override
    public void reset() {
        hasOutput = false;
        // This is the only place the codec type is cleared. It survives flush and reconfigure,
        // which lets a seek or format change keep the label.
        codecMimeType = null;
        super.reset();
    }

    @Override
    public void release() {
        hasOutput = false;
        super.release();
    }
}
