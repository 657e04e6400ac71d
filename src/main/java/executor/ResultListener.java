package executor;

/** Callback that receives the {@link CancellableTask} its work is bound to. */
public interface ResultListener {
	/**
	 * The task may already be closed; isClosed reports that.
	 */
	void accept(CancellableTask task);
}
