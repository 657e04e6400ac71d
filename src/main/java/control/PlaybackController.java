/*
 * A process-wide flag. volatile makes a write on one thread visible to isActive on others.
 */
package control;

/**
 * Whether another playback session holds the player; the restore state is then not saved.
 */
public final class PlaybackController {
    public static volatile boolean active;

    private PlaybackController() {
    }

    public static boolean isActive() {
        return active;
    }
}
