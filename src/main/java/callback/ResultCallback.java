/*
 * A single-method interface, so a lambda can serve as the listener.
 */
package callback;

/** Told whether adding a bookmark succeeded. */
public interface ResultCallback {
    void onResult(boolean success);
}
