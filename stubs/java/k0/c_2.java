package k0;

/** Stand-in for media3's Metadata under its shrunk name k0.c_2 (built from its entries). */
public class c_2 {
    /**
     * Drops the entries, which media3's Metadata keeps.
     */
    public c_2(Object... entries) {
    }
}
