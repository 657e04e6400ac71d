/*
 * Keeps a set of jobs under the instance lock so they can be cancelled together; once closed, any
 * job added or submitted is cancelled at once instead of stored. Bulk cancellation copies and
 * clears the set under the lock, then cancels outside it.
 */
package executor;

import retrofit2.Call;
import watch.kino.api2.DispatchRunnable;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;

/**
 * Tracks pending API calls (mode 0) or submitted tasks (any other mode) so they can be cancelled in bulk.
 */
public final class JobTracker implements AutoCloseable {

	public boolean closed;
	public final int mode;
	public final HashSet<Object> jobs;

	/**
	 * Mode 0 tracks Call jobs; any other mode tracks CancellableTask jobs, and the casts fail
	 * on the other type.
	 */
	public JobTracker(int mode) {
		this.mode = mode;
		jobs = new HashSet<>();
	}

	private void cancelCalls() {
		ArrayList<Object> toCancel;
		synchronized (this) {
			toCancel = new ArrayList<>(jobs);
			jobs.clear();
		}
		for (Object j : toCancel) {
			((Call) j).cancel();
		}
	}

	private void closeAndCancelCalls() {
		synchronized (this) {
			// The flag is set before cancelling, so a job added while cancelAll runs is cancelled
			// by add rather than left in the cleared set.
			closed = true;
		}
		cancelAll();
	}

	public void cancelAll() {
		switch (mode) {
			case 0:
				cancelCalls();
				return;
			default: {
				ArrayList<Object> toClose;
				synchronized (this) {
					toClose = new ArrayList<>(jobs);
					jobs.clear();
				}
				for (Object task : toClose) {
					((CancellableTask) task).close();
				}
				return;
			}
		}
	}

	@Override
	public void close() {
		switch (mode) {
			case 0:
				closeAndCancelCalls();
				return;
			default:
				synchronized (this) {
					closed = true;
				}
				cancelAll();
				return;
		}
	}

	public synchronized boolean removeIfActive(Call job) {
		// Removes the job in every case, and returns true only if it was tracked, the tracker is
		// still open and the call was not cancelled.
		return jobs.remove(job) && !closed && !job.isCanceled();
	}

	public void submit(TaskExecutor executor, ResultListener listener) {
		CancellableTask task = new CancellableTask(executor);
		synchronized (this) {
			if (closed) {
				task.close();
				return;
			}
			// Registering before submission lets a concurrent cancelAll close the task; setFuture
			// then cancels the future once it exists.
			jobs.add(task);
		}
		try {
			task.setFuture(executor.submit(new DispatchRunnable(this, task, listener, 5)));
		} catch (RejectedExecutionException e) {
			synchronized (this) {
				jobs.remove(task);
			}
			task.close();
			Timber.e(e, "task dropped");
		}
	}

	public synchronized void add(Call job) {
		if (closed) {
			job.cancel();
		} else {
			jobs.add(job);
		}
	}
}
