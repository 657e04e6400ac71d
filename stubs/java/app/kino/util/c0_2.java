package app.kino.util;

/**
 * Stand-in for gms-measurement's scion: u_2 is its logger, f() checks the logger is set up.
 */
public class c0_2 {
    public final Logger u_2 = new Logger();

    public static void f(Object logger) {
    }

    public static final class Logger {
        public final Level r = new Level();
        public final Level s = new Level();
        public final Level z = new Level();
    }

    public static final class Level {
        public void b(String message) {
        }

        public void c(Object value, String message) {
        }

        public void d(Object value, String message, Object value2) {
        }

        public void e(String message, Object value, Object value2, Object value3) {
        }
    }
}
