package o0;

import java.util.List;

/** Stand-in for media3's SpliceScheduleCommand.Event under its shrunk name o0.g_2. */
public class g_2 {
    /**
     * Keeps none of its arguments, unlike media3's Event.
     */
    public g_2(long spliceEventId, boolean cancelIndicator, boolean outOfNetworkIndicator,
               boolean programSpliceFlag, List<f_2> componentSpliceList, long utcSpliceTime,
               boolean autoReturn, long breakDurationUs, int uniqueProgramId, int availNum,
               int availsExpected) {
    }
}
