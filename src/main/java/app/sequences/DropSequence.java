/*
 * Lazy sequence that skips the first count elements of another sequence, with iteration done by
 * DropIterator. Chained drops fold into one DropSequence over the same source.
 */
package app.sequences;

import collections.DropIterator;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class DropSequence implements Sequence, DroppableSequence {

    public final Sequence sequence;
    public final int count;

    public DropSequence(Sequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException("count must be non-negative, but was " + count + ".".toString());
        }
    }

    @Override
    public final Sequence drop(int n) {
        int newCount = count + n;
        // Example: count 3 followed by drop(2) gives a DropSequence of the source that skips 5. If
        // count + n wraps negative, this sequence is wrapped instead.
        return newCount < 0 ? new DropSequence(this, n) : new DropSequence(sequence, newCount);
    }

    @Override
    public final Iterator iterator() {
        return new DropIterator(this);
    }
}
