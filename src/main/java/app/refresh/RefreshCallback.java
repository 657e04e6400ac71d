/*
 * One-method callback that takes whether the details should be reloaded.
 */
package app.refresh;

/**
 * Told when the player result has been handled; true asks for a refresh of the details.
 */
public interface RefreshCallback {
    void onFinished(boolean refresh);
}
