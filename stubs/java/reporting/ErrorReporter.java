// Stands in for the crash-reporting SDK the app reported caught exceptions to (not served): the
// report is only logged.
package reporting;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void reportException(Throwable e) {
        Log.w("ErrorReporter", "caught exception reported", e);
    }
}
