package o0;

/** Stand-in for media3's SpliceInsertCommand.ComponentSplice under its shrunk name o0.c_2. */
public class c_2 {
    /**
     * Stores nothing, unlike media3's ComponentSplice, which keeps all three values.
     */
    public c_2(int componentTag, long componentSplicePts, long componentSplicePlaybackPositionUs) {
    }
}
