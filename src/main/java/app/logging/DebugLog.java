/*
 * Static logging shortcuts: each method joins its arguments through LogHolder.message and sends
 * the text to Timber at one fixed priority. Several names share a level: log and debug go to
 * debug; v, verbose and logVerbose to verbose; i, info and logEvent to info; w, logWarning and
 * logFormatWarning to warning; logError to error.
 */
package app.logging;

import timber.log.Timber;

/**
 * Static log helpers over Timber's forest; the shrinker stripped their messages.
 */
public final class DebugLog {

    /**
     * Timber's shared forest, exposed as a field for callers.
     */
    public static final Timber.Forest INSTANCE = Timber.Forest;

    /**
     * Private, so the class is only used statically.
     */
    private DebugLog() {
    }

    public static void log(Object... args) {
        Timber.d(LogHolder.message(args));
    }

    public static void logVerbose(Object... args) {
        Timber.v(LogHolder.message(args));
    }

    public static void logWarning(Object... args) {
        Timber.w(LogHolder.message(args));
    }

    public static void logError(Object... args) {
        Timber.e(LogHolder.message(args));
    }

    public static void logEvent(Object... args) {
        Timber.i(LogHolder.message(args));
    }

    public static void verbose(Object... args) {
        Timber.v(LogHolder.message(args));
    }

    public static void v(Object... args) {
        Timber.v(LogHolder.message(args));
    }

    public static void debug(Object... args) {
        Timber.d(LogHolder.message(args));
    }

    public static void info(Object... args) {
        Timber.i(LogHolder.message(args));
    }

    public static void i(Object... args) {
        Timber.i(LogHolder.message(args));
    }

    public static void w(Object... args) {
        Timber.w(LogHolder.message(args));
    }

    public static void logFormatWarning(Object... args) {
        Timber.w(LogHolder.message(args));
    }
}
