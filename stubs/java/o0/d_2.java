package o0;

import java.util.List;

/** Stand-in for media3's SpliceInsertCommand under its shrunk name o0.d_2. */
public class d_2 extends b {
    /**
     * Keeps none of these arguments; media3's SpliceInsertCommand stores each one.
     */
    public d_2(long spliceEventId, boolean spliceEventCancelIndicator, boolean outOfNetworkIndicator,
               boolean programSpliceFlag, boolean spliceImmediateFlag, long programSplicePts,
               long programSplicePlaybackPositionUs, List<c_2> componentSpliceList,
               boolean autoReturn, long breakDurationUs, int uniqueProgramId, int availNum,
               int availsExpected) {
    }
}
