/*
 * Callback for the close of a player dialog.
 */
package watch.kino.player;

/**
 * Told when a player dialog closes.
 */
public interface ActivityCallback {
    /**
     * The flag tells the implementer whether the dialog was dismissed.
     */
    void onDialogDismissed(boolean dismissed);
}
