/*
 * Single-method interface, so a lambda can stand in for it.
 */
package app.display;

/**
 * Told at the end of an auto-frame-rate switch; true when the display mode changed.
 */
public interface PlaybackCallback {
    void onRefreshRateApplied(boolean changed);
}
