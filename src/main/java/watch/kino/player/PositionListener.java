package watch.kino.player;

/**
 * Told when a user seek resets the position-based figures.
 */
public interface PositionListener {
    void onPositionReset();
}
