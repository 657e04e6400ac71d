package E;

/** Stand-in for Glide's Preconditions under its shrunk name E.h_2: c = checkNotNull. */
public final class h_2 {
    public static <T> T c(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
