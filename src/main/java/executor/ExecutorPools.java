package executor;

import lombok.experimental.UtilityClass;
import timber.log.Timber;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

// Members are static in the source too: Kotlin callers compile before Lombok runs.
@UtilityClass
public class ExecutorPools {

	// Each pool runs a fixed number of threads over a bounded queue; once the queue is full, AbortPolicy rejects.
	public static final TaskExecutor ioPool = new TaskExecutor("kino-io", 16, 128);
	public static final TaskExecutor catalogPool = new TaskExecutor("kino-catalog", 4, 32);
	public static final TaskExecutor playbackPool = new TaskExecutor("kino-playback", 2, 8);
	/**
	 * One thread, so disk tasks run one at a time in submission order, with up to 128 waiting.
	 */
	public static final TaskExecutor diskPool = new TaskExecutor("kino-disk", 1, 128);

    public static void execute(Runnable target) {
		// A full io queue is not rethrown: the task is dropped and only reported.
		try {
			ioPool.submit(target);
		} catch (RejectedExecutionException e) {
			Timber.e(e, "io task dropped");
		}
	}

	public static String describe(String name, TaskExecutor executor) {
		// Each count is read separately without a lock, so together they are only a snapshot.
		StringBuilder builder = new StringBuilder(name).append(" active=").append(executor.pool.getActiveCount())
			.append(" queued=");
		ThreadPoolExecutor pool = executor.pool;
		return builder.append(pool.getQueue().size()).append(" completed=").append(pool.getCompletedTaskCount())
			.append(" rejected=").append(executor.rejectedCount.get()).toString();
	}
}
