/*
 * Namespace for the exception that ANR exit reasons are reported under.
 */
package watch.kino.utility;

/**
 * Holds the exception type under which ANR reasons read from ApplicationExitInfo are reported.
 */
public final class AnrReasonReporter {

    /**
     * No instances; only the nested type is used.
     */
    private AnrReasonReporter() {
    }

    /**
     * Exception that carries only a message and adds no fields or behaviour of its own.
     */
    public static final class AnrReason extends Exception {
        public AnrReason(String message) {
            // The message is the only payload; with no cause given, getCause returns null.
            super(message);
        }
    }
}
