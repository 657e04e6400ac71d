/*
 * Extends the MediaCodec audio renderer so that each time the decoder's output format changes, the
 * factory's shared audio objects learn the new sample MIME type before the base renderer handles
 * the format. The MIME type goes to the codec-name sink. The stereo and gain processors are
 * enabled only for AAC and have their started flag cleared otherwise, and the normalizing sink's
 * AAC flag is set to match. Each of those fields may be null, depending on which branch of
 * buildAudioSink ran, so each is checked before use.
 */
package watch.kino.player;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

/**
 * Notifies {@link CodecNameAudioSink} of the actual decoded MIME type and tells
 * the factory's processors and sinks whether the output format is AAC.
 */
public final class AacAwareAudioRenderer extends MediaCodecAudioRenderer {

	/**
	 * Source of the shared processors and sinks. It is read on every format change, not copied at
	 * construction, so it sees whatever buildAudioSink assigned.
	 */
	public final CustomRenderersFactory owner;

	public AacAwareAudioRenderer(CustomRenderersFactory owner, Context context, MediaCodecAdapter.Factory factory, MediaCodecSelector selector, boolean enableDecoderFallback, Handler eventHandler, AudioRendererEventListener eventListener, AudioSink audioSink) {
		super(context, factory, selector, enableDecoderFallback, eventHandler, eventListener, audioSink);
		this.owner = owner;
	}

	@Override
	public void onOutputFormatChanged(Format format, MediaFormat mediaFormat) throws ExoPlaybackException {
		if (owner.audioSinkWrapper != null) {
			owner.audioSinkWrapper.codecMimeType = format.sampleMimeType;
		}

		boolean isAac = MimeTypes.AUDIO_AAC.equals(format.sampleMimeType);
		if (owner.stereoProcessor != null) {
			owner.stereoProcessor.enabled = isAac;
			if (!isAac) owner.stereoProcessor.started = false;
		}
		if (owner.gainProcessor != null) {
			owner.gainProcessor.enabled = isAac;
			if (!isAac) owner.gainProcessor.started = false;
		}
		if (owner.normalizingSink != null) {
			owner.normalizingSink.aacInput = isAac;
		}

		// The flags are updated first, so the base renderer handles the new format with the
		// processors already switched.
		super.onOutputFormatChanged(format, mediaFormat);
	}
}
