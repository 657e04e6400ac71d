package app.tasks;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

/**
 * Holds the four collaborators given to it (datatransport's WorkInitializer). SwitchRunnable kind 0
 * schedules every active context inside the guard.
 */
public final class ComponentHolder {
    public final Executor executor;
    public final EventStore backend;
    public final WorkScheduler track;
    public final SynchronizationGuard listener;

    public ComponentHolder(Executor executor, EventStore backend, WorkScheduler track2, SynchronizationGuard listener) {
        this.executor = executor;
        this.backend = backend;
        this.track = track2;
        this.listener = listener;
    }
}
