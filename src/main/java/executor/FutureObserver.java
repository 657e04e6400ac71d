package executor;

import java.util.concurrent.FutureTask;

/** Forwards results to the downstream observer, cancels the task on disposal. */
public final class FutureObserver implements n2.f_2, q2.b {

	public final TaskExecutor executor;
	public final z2.b downstream;
	public volatile q2.b upstream;
	public volatile FutureTask task;
	public volatile boolean disposed, done;

	public FutureObserver(TaskExecutor executor, z2.b downstream) {
		this.executor = executor;
		this.downstream = downstream;
	}

	@Override
	public void a(q2.b d) {
		upstream = d;
		// Disposal can come before subscription, so a late upstream is disposed at once.
		if (disposed) d.dispose();
	}

	@Override
	public void J(Object value) {
		if (!disposed) {
			z2.b target = downstream;
			// A null value becomes an error downstream rather than being forwarded.
			if (value == null) {
				target.b(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
			} else if (!target.a()) {
				target.m.J(value);
			}
		}
	}

	@Override
	public void onError(Throwable t) {
		// done is set first, so a later dispose() does not cancel a finished task.
		done = true;
		downstream.d(t);
	}

	@Override
	public void b() {
		done = true;
		z2.b target = downstream;
		if (!target.a()) {
			try {
				target.m.b();
			} finally {
				t2.a.a(target);
			}
		}
	}

	@Override
	public void dispose() {
		disposed = true;
		q2.b u = upstream;
		if (u != null) u.dispose();
		// Cancels only while the source has not finished; a null task is ignored by cancelTask.
		if (!done) executor.cancelTask(task);
	}
}
