/*
 * Single-method test deciding whether two type constructor markers count as matching.
 */
package app.repository;

import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker;

public interface TrackComparator {
    boolean compare(TypeConstructorMarker value0, TypeConstructorMarker value1);
}
