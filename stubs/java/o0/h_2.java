package o0;

import java.util.List;

/** Stand-in for media3's SpliceScheduleCommand under its shrunk name o0.h_2. */
public class h_2 extends b {
    /**
     * Drops the events, which media3's SpliceScheduleCommand keeps.
     */
    public h_2(List<g_2> events) {
    }
}
