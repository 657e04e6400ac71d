/*
 * Process-wide static speed value, where 1.0f is normal speed.
 */
package app.player.adaptive;

/**
 * The speed last picked in the legacy player.
 */
public final class PlaybackRate {

    public static float current = 1.0f;

    private PlaybackRate() {
    }
}
