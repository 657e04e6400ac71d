package watch.kino.player;

import bandwidth.BandwidthEvaluator;

public final class TimeAnchor {

	public final BandwidthEvaluator clockRef;
	/**
	 * Volatile, because it may be replaced after construction and read from other threads.
	 */
	public volatile long anchorUs;

	public TimeAnchor(BandwidthEvaluator clockRef, long anchorUs) {
		this.clockRef = clockRef;
		this.anchorUs = anchorUs;
	}
}
