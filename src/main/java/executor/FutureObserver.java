/*
 * Relays an upstream source to an ObservableEmitter. On dispose it disposes the upstream and
 * cancels the pooled task unless a terminal event has already arrived.
 */
package executor;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.FutureTask;

/** Forwards results to the downstream observer, cancels the task on disposal. */
public final class FutureObserver implements Observer, Disposable {

	public final TaskExecutor executor;
	public final ObservableEmitter downstream;
	public volatile Disposable upstream;
	public volatile FutureTask task;
	public volatile boolean disposed, done;

	public FutureObserver(TaskExecutor executor, ObservableEmitter downstream) {
		this.executor = executor;
		this.downstream = downstream;
	}

	@Override
	public void onSubscribe(Disposable d) {
		// This stores upstream before reading disposed, while dispose sets disposed before reading
		// upstream, so a dispose racing this call is seen by at least one side.
		upstream = d;
		if (disposed) d.dispose();
	}

	@Override
	public void onNext(Object value) {
		if (!disposed) {
			ObservableEmitter target = downstream;
			if (value == null) {
				target.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
			} else if (!target.isDisposed()) {
				target.onNext(value);
			}
		}
	}

	@Override
	public void onError(Throwable t) {
		done = true;
		downstream.onError(t);
	}

	@Override
	public void onComplete() {
		done = true;
		ObservableEmitter target = downstream;
		if (!target.isDisposed()) {
			target.onComplete();
		}
	}

	@Override
	public void dispose() {
		disposed = true;
		Disposable u = upstream;
		if (u != null) u.dispose();
		// Cancelling is skipped once onError or onComplete has set done; cancelTask ignores a null
		// task.
		if (!done) executor.cancelTask(task);
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}
}
