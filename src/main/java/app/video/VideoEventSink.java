/*
 * Callbacks through which a video pipeline reports its output surface, decoder initialization,
 * decoder enable and disable with DecoderCounters, format changes, dropped frames and size
 * changes.
 */
package app.video;

import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderCounters;

public interface VideoEventSink {

    void setVideoSurface(Surface surface);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onFormatChanged(Format format);

    void onDroppedFrames(int droppedFrameCount, long elapsedMs);

    void onDecoderEnabled(DecoderCounters decoderCounters);

    void onDecoderDisabled(DecoderCounters decoderCounters);

    void onVideoSizeChanged(int width, int height, int rotation, float pixelAspectRatio);
}
