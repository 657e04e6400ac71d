package o0;

/** Stand-in for media3's TimeSignalCommand under its shrunk name o0.i_2. */
public class i_2 extends b {
    /**
     * Drops both times, which media3's TimeSignalCommand keeps.
     */
    public i_2(long ptsTime, long playbackPositionUs) {
    }

    /** parseSpliceTime: a 33-bit time when the time_specified flag is set */
    public static long a(E.b reader, long ptsAdjustment) {
        long first = reader.m();
        if ((first & 0x80) == 0) {
            return -9223372036854775807L;
        }
        return (((first & 1) << 32) | reader.n()) + ptsAdjustment & 0x1FFFFFFFFL;
    }
}
