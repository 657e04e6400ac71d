package checks;

/** Stand-in for gms Preconditions.checkNotEmpty. */
public final class Require {

    private Require() {
    }

    public static String notEmpty(String value) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return value;
    }
}
