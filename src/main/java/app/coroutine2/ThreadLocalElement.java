/*
 * A coroutine context element that binds one Integer to one ThreadLocal. It is keyed by a
 * ThreadLocalKey wrapping that ThreadLocal, so lookups and removals match only that key.
 * updateThreadContext installs the value and returns what the thread held before. That result must
 * be passed to restoreThreadContext on the same thread to undo the change, so the two calls come
 * in pairs.
 */
package app.coroutine2;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.ThreadLocalKey;

public final class ThreadLocalElement implements CoroutineContext.Element {
    public final Integer value;
    public final ThreadLocal threadLocal;
    public final ThreadLocalKey key;

    public ThreadLocalElement(Integer value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        this.key = new ThreadLocalKey(threadLocal);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // A lone element folds in one step: the operation sees the initial value and this element.
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.key.equals(key) ? this : null;
    }

    @Override
    public final CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        // Removing its own key leaves the empty context; any other key leaves this element as it
        // is.
        return this.key.equals(key) ? EmptyCoroutineContext.INSTANCE : this;
    }

    /**
     * The context argument is not read; the value installed always comes from this element.
     */
    public final Object updateThreadContext(CoroutineContext context) {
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
