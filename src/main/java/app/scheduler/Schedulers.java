package app.scheduler;

public abstract class Schedulers {
    public static final HandlerScheduler scheduler;

    static {
        // A null holder value aborts class initialisation, and any failure is rethrown through
        // Exceptions.propagate, so a loaded class always has a non-null scheduler.
        try {
            HandlerScheduler instance = MainSchedulerHolder.mainScheduler;
            if (instance == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            scheduler = instance;
        } catch (Throwable th) {
            throw io.reactivex.exceptions.Exceptions.propagate(th);
        }
    }

    public static HandlerScheduler mainThread() {
        return getScheduler();
    }

    public static HandlerScheduler getScheduler() {
        HandlerScheduler instance = scheduler;
        if (instance != null) {
            return instance;
        }
        throw new NullPointerException("scheduler == null");
    }
}
