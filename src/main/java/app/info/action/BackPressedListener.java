/*
 * Single-method callback that runs when a back press is handled.
 */
package app.info.action;

public interface BackPressedListener {
    void onBackPressed();
}
