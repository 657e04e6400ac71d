/*
 * Holds a single integer constant, zero, assigned in a static initializer.
 */
package app.binder2;

public abstract class BinderConstants {
    public static final int ZERO;

    static {
        ZERO = 0;
        BinderConstants.class.getClassLoader();
    }
}
