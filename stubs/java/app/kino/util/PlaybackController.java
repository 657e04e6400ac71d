package app.kino.util;

/**
 * Stand-in for the library target of DelayedTask kind 1; nothing in the app creates one.
 */
public class PlaybackController {

    public long lastValue;

    public void runDelayed(long value) {
        lastValue = value;
    }
}
