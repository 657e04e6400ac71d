// Stand-in for an old ExoPlayer's VideoRendererEventListener (with the audio decoder callback) that app/video's EventDispatcher copy notifies.
package playback;

import androidx.media3.exoplayer.DecoderCounters;

public interface PlayerPatterns {
    void onDecoderEnabled(DecoderCounters counters);

    void onDecoderDisabled(DecoderCounters counters);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onDroppedFrames(int count, long elapsedMs);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onEvent(int value);
}
