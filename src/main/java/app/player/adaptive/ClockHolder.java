package app.player.adaptive;

import app.info.BandwidthTracker;

/**
 * Holds a {@link BandwidthTracker} seeded with a non-negative initial value.
 */
public final class ClockHolder
{
    public final BandwidthTracker clock;
    public volatile long cachedPositionUs;

    public ClockHolder( long initialPositionUs )
    {
        // Zero or negative starting values are stored as 0: -500 becomes 0.
        long computedPosUs = ( initialPositionUs <= 0L ) ? 0L : initialPositionUs;
        this.clock = new BandwidthTracker( computedPosUs );
    }
}
