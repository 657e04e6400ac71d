/*
 * Immutable pair of two untyped references set once by the constructor; readers must cast settings
 * and owner to their real types.
 */
package binding;

/**
 * Info screen helper that rebuilds the player settings of the shown item: the screen state
 * (settings) and the activity (owner).
 */
public final class ActivityState {

    public final Object settings;
    public final Object owner;

    public ActivityState(Object settings, Object owner) {
        this.settings = settings;
        this.owner = owner;
    }
}
