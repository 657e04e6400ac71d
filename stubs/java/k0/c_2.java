package k0;

import java.util.Arrays;
import java.util.List;

/** Stand-in for media3's Metadata under its shrunk name k0.c_2: a list of entries. */
public class c_2 {
    public final List<Object> entries;

    public c_2(Object... entries) {
        this.entries = Arrays.asList(entries);
    }
}
