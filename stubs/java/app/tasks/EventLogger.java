package app.tasks;

/** Stand-in for the gms-measurement logger; its warnings channel drops what it gets. */
public class EventLogger {

    public final Channel warnings = new Channel();

    /** One log level. */
    public static class Channel {
        public void log(String message) {
        }

        public void logValue(Object value, String message) {
        }
    }
}
