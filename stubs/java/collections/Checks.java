package collections;

/** Stand-in for the gms-measurement interpreter's scope check. */
public final class Checks {

    private Checks() {
    }

    public static void verify(Object scope) {
        if (scope == null) throw new IllegalStateException("no scope");
    }
}
