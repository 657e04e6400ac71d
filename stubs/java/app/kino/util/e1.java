package app.kino.util;

/**
 * Stand-in for gms-measurement's "component initialized" check.
 */
public final class e1 {
    public static void F(Object component) {
    }
}
