// Stand-in for play-services-basement's runnable wrapper of NamedThreadFactory (util.concurrent.zza).
package concurrency;

public final class Country implements Runnable {
    public final int priority;
    public final Runnable runnable;

    public Country(int priority, Runnable runnable) {
        this.priority = priority;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Ignores priority; the library calls Process.setThreadPriority with it first.
        runnable.run();
    }
}
