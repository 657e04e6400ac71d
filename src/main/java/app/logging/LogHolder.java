/*
 * Logging facade: both the static methods and the shared Logger join their arguments with message
 * and pass the text to Timber at the matching level. tag sets Timber's one-time tag before
 * returning that Logger, so a call such as tag("x").d(...) logs under the tag.
 */
package app.logging;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Facade over Timber's forest. The shrinker stripped the messages, so each call logs its
 * arguments only.
 */
public final class LogHolder {

    public static final Timber.Forest DebugLog = Timber.Forest;
    public static final Timber.Forest debugLog = Timber.Forest;
    /**
     * One shared instance; it holds no state, so every caller can use it.
     */
    public static final Logger log = new Logger();

    private LogHolder() {
    }

    public static Logger tag(String tag) {
        Timber.tag(tag);
        return log;
    }

    public static void logError(Object... args) {
        log.e(args);
    }

    /**
     * Logs at error level, the same as logError.
     */
    public static void report(Object... args) {
        log.e(args);
    }

    static String message(Object[] args) {
        // Null for no arguments; otherwise deepToString also expands nested arrays, e.g. ("a", 3)
        // gives "[a, 3]" and (new int[]{1, 2}) gives "[[1, 2]]".
        return args == null || args.length == 0 ? null : Arrays.deepToString(args);
    }

    /** The log levels, each forwarding to Timber. */
    public static final class Logger {
        public void v(Object... args) { Timber.v(message(args)); }
        public void d(Object... args) { Timber.d(message(args)); }
        public void i(Object... args) { Timber.i(message(args)); }
        public void w(Object... args) { Timber.w(message(args)); }
        public void e(Object... args) { Timber.e(message(args)); }
    }
}
