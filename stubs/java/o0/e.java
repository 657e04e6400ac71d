package o0;

/** Stand-in for media3's SpliceNullCommand under its shrunk name o0.e. */
public class e extends b {
}
