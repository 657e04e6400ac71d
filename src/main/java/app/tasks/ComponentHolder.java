package app.tasks;

import app.backend.Backend;
import app.sched.Scheduler;

import java.util.concurrent.Executor;

/**
 * Holds the four collaborators given to it. SwitchRunnable kind 0 requires listener to be a
 * SerialQueue.
 */
public final class ComponentHolder {
    public final Executor executor;
    public final Backend backend;
    public final AudioTrack2 track;
    public final Scheduler listener;

    public ComponentHolder(Executor executor, Backend backend, AudioTrack2 track2, Scheduler listener) {
        this.executor = executor;
        this.backend = backend;
        this.track = track2;
        this.listener = listener;
    }
}
