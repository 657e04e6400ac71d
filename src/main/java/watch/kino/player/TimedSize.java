/*
 * Holds a width and height paired with a time value.
 */
package watch.kino.player;

public final class TimedSize {
    public final int width, height;
    public final long timeMs;

    public TimedSize(int width, int height, long timeUs) {
        this.timeMs = timeUs;
        this.width = width;
        this.height = height;
    }
}
