package app.repository;

import types.Element;

public interface TrackComparator {
    /**
     * The signature does not say whether the comparison is symmetric.
     */
    boolean compare(Element value0, Element value1);
}
