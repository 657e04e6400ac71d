/*
 * Singleton sequence with no elements: iterating yields the shared empty iterator, and dropping
 * any number returns the same singleton.
 */
package app.sequences;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;
import kotlin.sequences.Sequence;

public final class EmptySequence implements Sequence, DroppableSequence {

    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final Sequence drop(int n) {
        return INSTANCE;
    }

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
