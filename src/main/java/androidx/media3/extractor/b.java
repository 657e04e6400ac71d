/*
 * Static helpers for an Extractor: a ignores its argument and returns the shared
 * ListConstants.DEFAULT_LIST, and b returns the same extractor it was given.
 */
package androidx.media3.extractor;

import java.util.List;

import collections.ListConstants;
import collections.Network;
import collections.Sentinel;

public abstract class b {
    public static List a(Extractor extractor) {
        Sentinel unused = Network.SENTINEL;
        return ListConstants.DEFAULT_LIST;
    }

    public static Extractor b(Extractor extractor) {
        return extractor;
    }
}
