/*
 * Holds a source sequence, a boolean and a function, and hands iteration to a Bookmark built from
 * itself. Nothing is evaluated until iterator is called, and each call builds a fresh Bookmark.
 */
package app.sequences;

import function.Function1;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class FilteringSequence implements Sequence {

    public final boolean sendWhen;
    public final Function1 transformer;
    public final Sequence sequence;

    public FilteringSequence(Sequence sequence, boolean sendWhen, Function1 transformer) {
        this.sequence = sequence;
        this.sendWhen = sendWhen;
        this.transformer = transformer;
    }

    @Override
    public final Iterator iterator() {
        return new Bookmark(this);
    }
}
