/*
 * Renderer that forwards every call to a delegate and changes only playback positions. The
 * positionUs given to enable, resetPosition, render and getDurationToProgressUs has streamOffsetUs
 * subtracted. Stream start positions, offsets, elapsed realtime and the reading position pass
 * through unchanged. The static volatile offset is read on each call, so a new value takes effect
 * on the next render without rebuilding the renderer. Example: with an offset of 2,000,000 µs and
 * playback at 10 s, the delegate renders as if at 8 s, so a cue timed at 8 s appears at 10 s.
 */
package watch.kino.player;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

import java.io.IOException;

/**
 * Delegating wrapper that subtracts {@link CustomRenderersFactory#streamOffsetUs}
 * from the playback positions it passes to the inner renderer. Used for the
 * text renderer.
 */
public final class OffsetRendererWrapper implements Renderer {

	/**
	 * Receives every call. Only the position arguments listed above are altered.
	 */
	public final Renderer delegate;

	public OffsetRendererWrapper(Renderer delegate) {
		this.delegate = delegate;
	}

	@Override
	public void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, long positionUs, boolean joining, boolean mayRenderStartOfStream, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
		// Only positionUs is shifted. startPositionUs and offsetUs reach the delegate as given.
		delegate.enable(configuration, formats, stream, positionUs - CustomRenderersFactory.streamOffsetUs, joining, mayRenderStartOfStream, startPositionUs, offsetUs, mediaPeriodId);
	}

	@Override
	public void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
		// Stream replacement carries no playback position, so nothing is shifted.
		delegate.replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId);
	}

	@Override
	public void resetPosition(long positionUs, boolean keyframeRequired) throws ExoPlaybackException {
		// Shifted in the same way as render, so after a seek the delegate's position matches what
		// later render calls will pass.
		delegate.resetPosition(positionUs - CustomRenderersFactory.streamOffsetUs, keyframeRequired);
	}

	@Override
	public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
		// elapsedRealtimeUs is wall-clock time and is passed unshifted.
		delegate.render(positionUs - CustomRenderersFactory.streamOffsetUs, elapsedRealtimeUs);
	}

	@Override
	public long getDurationToProgressUs(long positionUs, long elapsedRealtimeUs) {
		// Shifted so the delegate judges progress against the same position it renders at.
		return delegate.getDurationToProgressUs(positionUs - CustomRenderersFactory.streamOffsetUs, elapsedRealtimeUs);
	}

	// Remaining Renderer methods.

	@Override public RendererCapabilities getCapabilities() { return delegate.getCapabilities(); }
	@Override public String getName() { return delegate.getName(); }
	@Override public int getTrackType() { return delegate.getTrackType(); }
	@Override public int getState() { return delegate.getState(); }
	@Override public SampleStream getStream() { return delegate.getStream(); }
	@Override public boolean hasReadStreamToEnd() { return delegate.hasReadStreamToEnd(); }
	@Override public void enableMayRenderStartOfStream() { delegate.enableMayRenderStartOfStream(); }
	@Override public void maybeThrowStreamError() throws IOException { delegate.maybeThrowStreamError(); }
	@Override public void setCurrentStreamFinal() { delegate.setCurrentStreamFinal(); }
	@Override public void disable() { delegate.disable(); }
	@Override public void reset() { delegate.reset(); }
	@Override public void release() { delegate.release(); }
	@Override public void start() throws ExoPlaybackException { delegate.start(); }
	@Override public void stop() { delegate.stop(); }
	@Override public boolean isCurrentStreamFinal() { return delegate.isCurrentStreamFinal(); }
	@Override public boolean isReady() { return delegate.isReady(); }
	@Override public boolean isEnded() { return delegate.isEnded(); }
	@Override public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) throws ExoPlaybackException { delegate.setPlaybackSpeed(currentPlaybackSpeed, targetPlaybackSpeed); }
	@Override public void handleMessage(int messageType, Object message) throws ExoPlaybackException { delegate.handleMessage(messageType, message); }
	@Override public void setTimeline(Timeline timeline) { delegate.setTimeline(timeline); }
	@Override public MediaClock getMediaClock() { return delegate.getMediaClock(); }
	@Override public void init(int index, PlayerId playerId, Clock clock) { delegate.init(index, playerId, clock); }
	/**
	 * Passed through unchanged, in whatever time base the delegate reports.
	 */
	@Override public long getReadingPositionUs() { return delegate.getReadingPositionUs(); }
	/**
	 * Answered by the interface's default rather than by the delegate.
	 */
	@Override public boolean supportsResetPositionWithoutKeyFrameReset(long positionUs) { return Renderer.super.supportsResetPositionWithoutKeyFrameReset(positionUs); }
}
