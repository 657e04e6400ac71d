package o0;

/** Stand-in for media3's PrivateCommand under its shrunk name o0.a. */
public class a extends b {
    /**
     * Drops all three arguments, which media3's PrivateCommand stores.
     */
    public a(long identifier, byte[] commandBytes, long ptsAdjustment) {
    }
}
