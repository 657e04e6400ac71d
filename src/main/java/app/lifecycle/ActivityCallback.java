package app.lifecycle;

/**
 * Listener for the clock check; owner is the App that ClockSync posts its task to.
 */
public final class ActivityCallback {
    public final Object owner;

    public ActivityCallback(Object owner) {
        this.owner = owner;
    }
}
