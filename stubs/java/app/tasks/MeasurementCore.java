package app.tasks;

/** Stand-in for the gms-measurement core: its logger. */
public class MeasurementCore {

    public final EventLogger logger = new EventLogger();

    public static void ensureInitialized(Object component) {
        if (component == null) throw new IllegalStateException("Component not created");
    }
}
