/*
 * Exposes one shared NoOpSink instance, created when the class is initialized.
 */
package app.model;

public final class Defaults {
    public static final NoOpSink defaultInstance = new NoOpSink();
}
