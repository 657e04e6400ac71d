package app.player;

/**
 * Interface for classes that handle back button presses.
 */
public interface BackPressListener {
    /**
     * Called for each back press delivered to the implementer.
     */
    void onBackPressed();
}
