package o0;

/** Stand-in for media3's SpliceCommand (SCTE-35) under its shrunk name o0.b. */
public abstract class b {
}
