/*
 * Iterator that maps each element of the owner's source sequence through the owner's transformer
 * as it is returned. Mapping is lazy and runs once per next call, and removal is unsupported.
 */
package app.sequences;

import markers.KMappedMarker;

import java.util.Iterator;

public final class TransformingIterator implements Iterator, KMappedMarker {

    public final Iterator iterator;
    public final TransformingSequence owner;

    public TransformingIterator(TransformingSequence owner) {
        this.owner = owner;
        // Each instance takes a fresh source iterator, so every iteration over the owner starts
        // again from the source.
        this.iterator = owner.sequence.iterator();
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final Object next() {
        return owner.transformer.invoke(iterator.next());
    }

    /**
     * Always throws [UnsupportedOperationException].
     */
    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
