/*
 * Pairs a BandwidthTracker with a microsecond anchor kept volatile for reads across threads.
 */
package watch.kino.player;

import app.info.BandwidthTracker;

public final class TimeAnchor {

	public final BandwidthTracker clockRef;
	public volatile long anchorUs;

	public TimeAnchor(BandwidthTracker clockRef, long anchorUs) {
		this.clockRef = clockRef;
		this.anchorUs = anchorUs;
	}
}
