/*
 * Bundles a coroutine context with two parallel arrays of one given length, for values and their
 * thread-local elements, plus a mutable int index.
 */
package app.coroutine2;

import kotlin.coroutines.CoroutineContext;

public final class ThreadLocalBuffer {
    public final CoroutineContext context;
    public final Object[] values;
    public final ThreadLocalElement[] elements;
    public int index;

    public ThreadLocalBuffer(int i, CoroutineContext context) {
        this.context = context;
        this.values = new Object[i];
        this.elements = new ThreadLocalElement[i];
    }
}
