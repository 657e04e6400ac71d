// Stand-in for kotlin-stdlib's DropSequence iterator (DropSequence$iterator$1).
package collections;

import app.sequences.DropSequence;

import java.util.Iterator;

public final class DropIterator implements Iterator {
    private final Iterator iterator;
    private int left;

    public DropIterator(DropSequence owner) {
        this.iterator = owner.sequence.iterator();
        this.left = owner.count;
    }

    private void drop() {
        while (left > 0 && iterator.hasNext()) {
            iterator.next();
            left--;
        }
    }

    @Override
    public boolean hasNext() {
        drop();
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        drop();
        return iterator.next();
    }
}
