package G0;

/** Stand-in for media3's TimestampAdjuster under its shrunk name G0.n_2 (called members only). */
public class n_2 {
    private final long firstSampleTimestampUs;
    private long offsetUs;

    public n_2(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    /** getTimestampOffsetUs */
    public long c() {
        return offsetUs;
    }

    /** sets the offset */
    public void a(long offsetUs) {
        this.offsetUs = offsetUs;
    }

    /** adjusts a 90 kHz timestamp to microseconds plus the offset */
    public long b(long pts) {
        if (pts == -9223372036854775807L) {
            return pts;
        }
        // Handles no wraparound of the 33-bit timestamp, which media3's adjustTsTimestamp applies
        // before scaling.
        return pts * 1000000L / 90000L + offsetUs;
    }
}
