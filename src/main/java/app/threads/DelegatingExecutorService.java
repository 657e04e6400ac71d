/*
 * Implements ExecutorService by forwarding each call, including toString, unchanged to a wrapped
 * ThreadPoolExecutor, so lifecycle, queueing and threads all belong to that pool.
 */
package app.threads;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService {
    /**
     * Ten seconds expressed in milliseconds, i.e. 10000.
     */
    public static final long keepAliveMillis = TimeUnit.SECONDS.toMillis(10L);
    public static volatile int instanceCount;
    /**
     * Every submit, execute, invoke and shutdown call acts on this pool, so shutting down the
     * wrapper shuts down the pool.
     */
    public final ThreadPoolExecutor delegate;

    public DelegatingExecutorService(ThreadPoolExecutor delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // Blocks until the pool has terminated after shutdown, the timeout passes or the thread is
        // interrupted; returns false on timeout.
        return this.delegate.awaitTermination(timeout, unit);
    }

    @Override
    public final void execute(Runnable command) {
        this.delegate.execute(command);
    }

    @Override
    public final List invokeAll(Collection tasks) throws InterruptedException {
        return this.delegate.invokeAll(tasks);
    }

    @Override
    public final List invokeAll(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return this.delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public final Object invokeAny(Collection tasks) throws InterruptedException, ExecutionException {
        return this.delegate.invokeAny(tasks);
    }

    @Override
    public final Object invokeAny(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.delegate.invokeAny(tasks, timeout, unit);
    }

    @Override
    public final boolean isShutdown() {
        return this.delegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return this.delegate.isTerminated();
    }

    @Override
    public final void shutdown() {
        this.delegate.shutdown();
    }

    @Override
    public final List shutdownNow() {
        // Returns the tasks that were queued but never started.
        return this.delegate.shutdownNow();
    }

    @Override
    public final Future submit(Runnable task) {
        return this.delegate.submit(task);
    }

    public final String toString() {
        return this.delegate.toString();
    }
    /**
     * The returned Future yields the given result once the runnable finishes.
     */
    @Override public final Future submit(Runnable task, Object result) { return delegate.submit(task, result); }
    @Override public final Future submit(Callable task) { return delegate.submit(task); }
}
