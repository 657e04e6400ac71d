/*
 * A static single-thread executor, so submitted jobs run in order and never overlap.
 */
package app.tv;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for TV-provider jobs, so they run one at a time. */
public abstract class TvExecutor {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
}
