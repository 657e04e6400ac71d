/*
 * Ties a running future and an optional Closeable to one closed flag, all three guarded by the
 * instance lock. Whichever of close, setFuture or trySetCloseable sees the flag set does the
 * cancelling or closing itself, so the order in which they run does not matter. The cancel and
 * close calls themselves run outside the lock.
 */
package executor;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.FutureTask;

/** Links a submitted task with a resource; closing cancels the task and closes the resource. */
public final class CancellableTask implements AutoCloseable {

	public final TaskExecutor executor;
	public FutureTask future;
	public Closeable closeable;
	public boolean closed;

	public CancellableTask(TaskExecutor executor) {
		this.executor = executor;
	}

	/** Returns false (and closes immediately) if already cancelled. */
	public boolean trySetCloseable(Closeable closeable) {
		synchronized (this) {
			if (!closed) {
				this.closeable = closeable;
				return true;
			}
		}
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
		return false;
	}

	public void releaseCloseable() {
		Closeable toRelease;
		synchronized (this) {
			toRelease = closeable;
			closeable = null;
		}
		if (toRelease != null) {
			try {
				toRelease.close();
			} catch (IOException ignored) {
			}
		}
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		FutureTask f;
		Closeable c;
		synchronized (this) {
			if (closed) return;
			closed = true;
			f = future;
			c = closeable;
			closeable = null;
		}
		// If close ran before setFuture, f is null here and cancelTask returns at once; setFuture
		// then sees closed and cancels the future instead.
		executor.cancelTask(f);
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void setFuture(FutureTask f) {
		boolean cancel;
		synchronized (this) {
			future = f;
			cancel = closed;
		}
		if (cancel) executor.cancelTask(f);
	}
}
