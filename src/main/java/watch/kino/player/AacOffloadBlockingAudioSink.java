package watch.kino.player;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.ForwardingAudioSink;

/**
 * Disables AAC (LATM) audio offload and support without disabling it for other codecs, by
 * reimplementing the sink's offload and format support checking methods.
 */
final public class AacOffloadBlockingAudioSink extends ForwardingAudioSink {
    public AacOffloadBlockingAudioSink(AudioSink sink) {
        super(sink);
    }

    @Override
    public int getFormatSupport(Format format) {
        // 0 is AudioSink.SINK_FORMAT_UNSUPPORTED; every other format is delegated.
        return "audio/mp4a-latm".equals(format.sampleMimeType) ? 0 : super.getFormatSupport(format);
    }

    @Override
    public boolean supportsFormat(Format format) {
        // Routed through getFormatSupport so the AAC rule also applies here.
        return getFormatSupport(format) != 0;
    }

    @Override
    public AudioOffloadSupport getFormatOffloadSupport(Format format) {
        // Reports AAC (LATM) as not offloadable regardless of the wrapped sink.
        return "audio/mp4a-latm".equals(format.sampleMimeType) ? AudioOffloadSupport.DEFAULT_UNSUPPORTED : super.getFormatOffloadSupport(format);
    }
}
