package collection;

import descriptor.DescriptorEntry;

import java.util.ArrayList;

/**
 * An {@link ArrayList} of {@link DescriptorEntry}; lookups with objects of any other type find nothing.
 */
public final class DescriptorList extends ArrayList<DescriptorEntry> implements DescriptorContainer {
    public DescriptorList(int capacity) {
        super(capacity);
    }

    @Override
    public int indexOf(Object classDescriptor) {
        // instanceof is false for null, so a null lookup returns -1 even when the list holds a
        // null element.
        return (classDescriptor instanceof DescriptorEntry) ? super.indexOf((DescriptorEntry) classDescriptor) : -1;
    }

    @Override
    public boolean contains(Object classDescriptor) {
        return (classDescriptor instanceof DescriptorEntry) && super.contains((DescriptorEntry) classDescriptor);
    }

    /**
     * Like indexOf, returns -1 for null and for non-DescriptorEntry arguments.
     */
    @Override
    public int lastIndexOf(Object classDescriptor) {
        return (classDescriptor instanceof DescriptorEntry) ? super.lastIndexOf((DescriptorEntry) classDescriptor) : -1;
    }

    @Override
    public boolean remove(Object classDescriptor) {
        // Only remove(Object) is guarded; remove(int) by index is inherited unchanged.
        return (classDescriptor instanceof DescriptorEntry) && super.remove((DescriptorEntry) classDescriptor);
    }
}
