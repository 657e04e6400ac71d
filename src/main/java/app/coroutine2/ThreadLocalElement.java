package app.coroutine2;

import context.ContextElement;
import context.ContextKey;
import context.EmptyContext;
import context.ExecutionContext;

import function.Function2;

import support.ContextSupport;

/**
 * A single-element context that sets one ThreadLocal to value. Its key is built from the
 * ThreadLocal, not from the value.
 */
public final class ThreadLocalElement implements ContextElement {
    public final Integer value;
    public final ThreadLocal threadLocal;
    public final Duration key;

    public ThreadLocalElement(Integer value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        this.key = new Duration(threadLocal);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // There is only one element, so the operation runs exactly once.
        return operation.invoke(initial, this);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return this.key.equals(key) ? this : null;
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context) {
        return ContextSupport.plus(this, context);
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        // Removing its own key leaves nothing, so the result is the empty context rather than
        // null.
        return this.key.equals(key) ? EmptyContext.INSTANCE : this;
    }

    /**
     * Returns the ThreadLocal's previous value. The caller must pass it back to
     * restoreThreadContext, or the thread keeps this value.
     */
    public final Object updateThreadContext(ExecutionContext context) {
        ThreadLocal threadLocal = this.threadLocal;
        Object oldState = threadLocal.get();
        threadLocal.set(this.value);
        return oldState;
    }

    @Override
    public final String toString() {
        return "ThreadLocal(value=" + this.value + ", threadLocal = " + this.threadLocal + ')';
    }

    public final void restoreThreadContext(Object oldState) {
        this.threadLocal.set(oldState);
    }
}
