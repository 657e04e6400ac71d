// Stand-in for kotlin-stdlib's FilteringSequence iterator (FilteringSequence$iterator$1).
package app.sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Bookmark implements Iterator {
    private final FilteringSequence owner;
    private final Iterator iterator;
    private int state = -1;
    private Object nextItem;

    public Bookmark(FilteringSequence owner) {
        this.owner = owner;
        this.iterator = owner.sequence.iterator();
    }

    private void calcNext() {
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (Boolean.valueOf(owner.sendWhen).equals(owner.transformer.invoke(item))) {
                nextItem = item;
                state = 1;
                return;
            }
        }
        state = 0;
    }

    @Override
    public boolean hasNext() {
        if (state == -1) calcNext();
        return state == 1;
    }

    @Override
    public Object next() {
        if (state == -1) calcNext();
        if (state == 0) throw new NoSuchElementException();
        Object result = nextItem;
        nextItem = null;
        state = -1;
        return result;
    }
}
