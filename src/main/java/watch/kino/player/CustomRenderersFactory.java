/*
 * Renderer factory that reads the audio preferences once and picks one of three sink chains in
 * buildAudioSink. With aac_to_ac3 on, a gain processor sits inside a normalizing sink. With
 * aac_stereo on or a non-zero gain, a stereo-downmix or gain processor sits inside an
 * offload-blocking sink. Otherwise the default sink is used. Every chain is wrapped in
 * CodecNameAudioSink. The processors and sinks are kept in public fields, null until
 * buildAudioSink assigns them, so that AacAwareAudioRenderer, which replaces each
 * MediaCodecAudioRenderer the base class builds, can toggle them and resolveOutputMode can read
 * them. Text renderers are wrapped so their positions shift by streamOffsetUs.
 */
package watch.kino.player;

import app.logging.DebugLog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.text.TextRenderer;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import watch.kino.activity.PlayerActivity;
import app.logging.LogHolder;

/**
 * Renderers factory for the player, with optional AAC-to-AC3 processing,
 * AAC stereo downmix and gain. Text renderers are wrapped in
 * {@link OffsetRendererWrapper}.
 */
public final class CustomRenderersFactory extends DefaultRenderersFactory {

	/**
	 * Offset in microseconds subtracted from the positions passed to the
	 * wrapped text renderers.
	 */
	public static volatile long streamOffsetUs = 0L;

	/**
	 * Fixed at construction; later preference changes need a new factory.
	 */
	public final boolean aacToAc3Enabled;
	public final boolean aacStereoEnabled;
	public final float gainDb;

	public StereoDownmixAudioProcessor stereoProcessor;
	public GainAudioProcessor gainProcessor;
	public GainNormalizingSink normalizingSink;
	public CodecNameAudioSink audioSinkWrapper;

	public CustomRenderersFactory(PlayerActivity activity) {
		super(activity);

		var prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		aacToAc3Enabled = prefs.getBoolean("aac_to_ac3", false);
		// Stereo is forced off when aac_to_ac3 is on, so the first branch of buildAudioSink takes
		// precedence.
		aacStereoEnabled = !aacToAc3Enabled && prefs.getBoolean("aac_stereo", false);

		LogHolder.tag("AudioProcessing");
		DebugLog.debug();

		var gainPref = prefs.getString("aac_dialog_gain", "0");
		// Only "6" and "3" give a gain. Any other string, including the default "0", gives 0 dB.
		gainDb = "6".equals(gainPref) ? 6f : "3".equals(gainPref) ? 3f : 0f;
	}

	/**
	 * Returns the output mode code: the normalizing sink's mode when it is set,
	 * 3 while the stereo downmix runs, 5 when a codec name is reported, else 1.
	 */
	public int resolveOutputMode() {
		// The normalizing sink decides whenever its mode differs from 1 or it is active. With mode
		// 1 and inactive, the checks fall through to the stereo and codec-name tests.
		if (normalizingSink != null && (normalizingSink.outputMode != 1 || normalizingSink.active))
			return normalizingSink.outputMode;
		if (stereoProcessor != null && stereoProcessor.started)
			return 3;
		if (audioSinkWrapper != null && audioSinkWrapper.getCodecDisplayName() != null)
			return 5;
		return 1;
	}

	@Override
	public final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
		// Only renderers added by this super call are examined, starting at the size the list had
		// on entry.
		int initialSize = out.size();
		super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, out);
		for (int i = initialSize; i < out.size(); i++) {
			if (out.get(i) instanceof MediaCodecAudioRenderer) {
				// The replacement uses the same selector, handler, listener and shared sink as the
				// base renderer it displaces.
				out.set(i, new AacAwareAudioRenderer(this, context, getCodecAdapterFactory(), mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink));
			}
		}
	}

	@Override
	public final AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
		AudioSink sink;
		// Float output is turned off in both processing branches, whatever enableFloatOutput says.
		if (aacToAc3Enabled) {
			gainProcessor = new GainAudioProcessor(gainDb);
			sink = new DefaultAudioSink.Builder(context)
					.setEnableFloatOutput(false)
					.setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
					.setAudioProcessors(new AudioProcessor[] {gainProcessor})
					.build();
			normalizingSink = new GainNormalizingSink(sink, gainDb);
			sink = normalizingSink;
		} else if (aacStereoEnabled || gainDb > 0f) {
			BaseAudioProcessor proc;
			if (aacStereoEnabled) {
				stereoProcessor = new StereoDownmixAudioProcessor(gainDb);
				proc = stereoProcessor;
			} else {
				gainProcessor = new GainAudioProcessor(gainDb);
				proc = gainProcessor;
			}
			sink = new DefaultAudioSink.Builder(context)
					.setEnableFloatOutput(false)
					.setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
					.setAudioProcessors(new AudioProcessor[] {proc})
					.build();
			sink = new AacOffloadBlockingAudioSink(sink);
		} else {
			sink = super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams);
		}
		// The codec-name wrapper is outermost in every branch, so audioSinkWrapper is set whenever
		// this method has run.
		audioSinkWrapper = new CodecNameAudioSink(sink);
		return audioSinkWrapper;
	}

	@Override
	public final void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode, ArrayList<Renderer> out) {
		int initialSize = out.size();
		super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out);
		for (int i = initialSize; i < out.size(); i++) {
			if (out.get(i) instanceof TextRenderer) {
				// Only TextRenderer instances are wrapped. Other renderers in the range stay as
				// built.
				out.set(i, new OffsetRendererWrapper(out.get(i)));
			}
		}
	}

}
