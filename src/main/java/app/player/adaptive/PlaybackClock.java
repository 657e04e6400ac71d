/*
 * Builds a BandwidthTracker fed by a BitrateMeter and publishes each new instance in the static
 * current field. getPositionUs flushes the meter, then returns the tracker's estimate once it has
 * samples, otherwise fallbackDurationUs if positive, otherwise the speed read from
 * BandwidthListener.
 */
package app.player.adaptive;

import android.os.SystemClock;

import app.info.BandwidthTracker;
import watch.kino.player.BandwidthListener;
import watch.kino.player.BitrateMeter;

/**
 * Holds a {@link BandwidthTracker} fed through a {@link BitrateMeter}; the most
 * recently created instance is published in {@link #current}.
 */
public final class PlaybackClock
{
    public static volatile PlaybackClock current;
    public final BandwidthTracker clock;
    public final BitrateMeter positionTracker;
    public volatile long fallbackDurationUs;

    public PlaybackClock()
    {
        this.clock = new BandwidthTracker( 0L );
        this.positionTracker = new BitrateMeter( this.clock );
        PlaybackClock.current = this;
    }

    public final long getPositionOrDefaultUs()
    {
        long positionUs = getPositionUs();
        // Any result of zero or below is replaced by 5000000.
        return ( positionUs > 0L ) ? positionUs : 5000000L;
    }

    public final long getPositionUs()
    {
        this.positionTracker.flushIfDue( SystemClock.elapsedRealtime() );

        if ( this.clock.hasSamples() )
            return this.clock.getEstimate();

        if ( this.fallbackDurationUs > 0L )
            return this.fallbackDurationUs;

        return BandwidthListener.readSavedSpeed();
    }
}
