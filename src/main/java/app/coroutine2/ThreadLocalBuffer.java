package app.coroutine2;

import context.ExecutionContext;

/**
 * values and elements are parallel arrays of the same length i.
 */
public final class ThreadLocalBuffer {
    public final ExecutionContext context;
    public final Object[] values;
    public final ThreadLocalElement[] elements;
    public int index;

    public ThreadLocalBuffer(int i, ExecutionContext context) {
        this.context = context;
        this.values = new Object[i];
        this.elements = new ThreadLocalElement[i];
    }
}
