package o0;

/** Stand-in for media3's PrivateCommand under its shrunk name o0.a. */
public class a extends b {
    public final long identifier;
    public final byte[] commandBytes;
    public final long ptsAdjustment;

    public a(long identifier, byte[] commandBytes, long ptsAdjustment) {
        this.identifier = identifier;
        this.commandBytes = commandBytes;
        this.ptsAdjustment = ptsAdjustment;
    }
}
