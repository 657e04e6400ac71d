/*
 * Runs work on a fixed-size pool over a bounded queue and hands back the FutureTask so callers can
 * cancel it. Each rejection is counted and logged before it is rethrown.
 */
package executor;

import app.tasks.ListRefreshAction;
import io.reactivex.Observable;
import timber.log.Timber;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fixed-size thread pool with a bounded queue and rejection logging.
 */
public final class TaskExecutor implements AutoCloseable {

	public final AtomicLong rejectedCount = new AtomicLong();
	public final String name;
	public final ThreadPoolExecutor pool;

	public TaskExecutor(String name, int poolSize, int queueCapacity) {
		this.name = name;
		AtomicInteger seq = new AtomicInteger();
		// Core and maximum size are equal, so the pool never grows; with poolSize 2 and
		// queueCapacity 8, two tasks run, eight wait and the eleventh is rejected by AbortPolicy.
		this.pool = new ThreadPoolExecutor(
			poolSize, poolSize, 30L, TimeUnit.SECONDS,
			new ArrayBlockingQueue(queueCapacity),
			new CountingThreadFactory(name, seq),
			new ThreadPoolExecutor.AbortPolicy()
		);
		// Lets even core threads exit after 30 idle seconds.
		pool.allowCoreThreadTimeOut(true);
	}

	public void cancelTask(FutureTask task) {
        if (task == null) return;

        task.cancel(true);
        // The queued entry is this same FutureTask, so removing it frees its queue slot instead of
        // leaving a cancelled task waiting.
        pool.remove(task);
    }

	public FutureTask submit(Runnable runnable) {
		FutureTask ft = new FutureTask<>(runnable, null);
		execute(ft);
		return ft;
	}

	@Override
	public void close() {
		pool.shutdownNow();
	}

	public void execute(FutureTask task) {
		try {
			pool.execute(task);
		} catch (RejectedExecutionException e) {
			rejectedCount.incrementAndGet();
			Object[] args = {
				name,
				pool.getActiveCount(),
				pool.getQueue().size(),
				rejectedCount.get()
			};
			Timber.w("%s rejected: active=%d queued=%d rejected=%d", args);
			throw e;
		}
	}

	public <T> Observable<T> asObservable(Observable<T> parent) {
		ListRefreshAction action = new ListRefreshAction(this, parent, 13);
		return Observable.create(action);
	}
}
