/*
 * Static helpers that keep the mode number inside 1..8, both when cycling and when reading it back
 * from preferences.
 */
package stats;

/**
 * Modes of the statistics panel, stored as "statistic_mode": 1 hidden, 2 shown with the controls,
 * 3 always shown with the debug panel, 4 without the clock, 5 device and stream info, 6 graphs,
 * 7 request log, 8 clock and end time.
 */
public final class StatisticsMode {
    public static final int FIRST = 1;
    public static final int LAST = 8;

    private StatisticsMode() {
    }

    /** The mode after the given one, wrapping to the first; with "always" modes 1 and 2 are skipped. */
    public static int nextMode(int mode, boolean always) {
        // LAST wraps to FIRST, and so does any out-of-range mode such as 0 or 12.
        int next = mode >= LAST || mode < FIRST ? FIRST : mode + 1;
        // Example: with always set, mode 8 gives 1, which is lifted to 3; without it, 8 gives 1.
        return always && next < 3 ? 3 : next;
    }

    /** Throws IllegalArgumentException for a value that is not a mode. */
    public static int fromPreferenceValue(String value) {
        // Surrounding spaces are trimmed; a non-number throws NumberFormatException, itself an
        // IllegalArgumentException, and a null value throws NullPointerException.
        int mode = Integer.parseInt(value.trim());
        if (mode < FIRST || mode > LAST) throw new IllegalArgumentException(value);
        return mode;
    }

    public static String toPreferenceValue(int mode) {
        return String.valueOf(mode);
    }
}
