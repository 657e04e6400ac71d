package app.kino.util;

/**
 * Stand-in for a gms-measurement container: its state object and the controller a delayed task
 * hands a value to.
 */
public class ActivityContainer {

    public final Object state = new Object();
    private final Controller controller = new Controller();

    public Controller getController() {
        return controller;
    }

    /** Takes a value from a delayed task; the stand-in keeps the last one. */
    public static class Controller {
        public long value;

        public void applyValue(long value) {
            this.value = value;
        }
    }
}
