/*
 * Writes the same fixed verbose message through Timber on every call, carrying no detail of the
 * error.
 */
package app.tracing;

import timber.log.Timber;

/**
 * Diagnostic hook run on every load error and fallback; the shrinker left it without arguments.
 */
public final class LogWriter {

    private LogWriter() {
    }

    public static void writeInternal() {
        Timber.v("load error");
    }
}
