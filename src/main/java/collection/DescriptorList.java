/*
 * ArrayList subclass typed to TypeArgumentMarker that also serves as a TypeArgumentListMarker. Its
 * four Object-taking lookup and removal methods check the argument's type before delegating to
 * ArrayList, so mismatched arguments never reach the superclass scan.
 */
package collection;

import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentListMarker;
import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentMarker;

import java.util.ArrayList;

/**
 * An {@link ArrayList} of {@link TypeArgumentMarker}; lookups with objects of any other type find nothing.
 */
public final class DescriptorList extends ArrayList<TypeArgumentMarker> implements TypeArgumentListMarker {
    public DescriptorList(int capacity) {
        super(capacity);
    }

    @Override
    public int indexOf(Object classDescriptor) {
        // Null fails instanceof, so indexOf, contains and remove treat null as absent even when a
        // null element was added.
        return (classDescriptor instanceof TypeArgumentMarker) ? super.indexOf((TypeArgumentMarker) classDescriptor) : -1;
    }

    @Override
    public boolean contains(Object classDescriptor) {
        return (classDescriptor instanceof TypeArgumentMarker) && super.contains((TypeArgumentMarker) classDescriptor);
    }

    /**
     * Like indexOf, returns -1 for null and for non-TypeArgumentMarker arguments.
     */
    @Override
    public int lastIndexOf(Object classDescriptor) {
        return (classDescriptor instanceof TypeArgumentMarker) ? super.lastIndexOf((TypeArgumentMarker) classDescriptor) : -1;
    }

    @Override
    public boolean remove(Object classDescriptor) {
        // remove(int) is not overridden, so removal by index behaves as in ArrayList.
        return (classDescriptor instanceof TypeArgumentMarker) && super.remove((TypeArgumentMarker) classDescriptor);
    }
}
