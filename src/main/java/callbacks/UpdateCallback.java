/*
 * A single-method interface, so a lambda can receive each progress step.
 */
package callbacks;

/**
 * Self-update progress for the UI: a message, and whether the update step has ended.
 */
public interface UpdateCallback {
    void refresh(String message, boolean done);
}
