package g1;

/** Stand-in for gms-base's default sign-in options holder under its shrunk name g1.a. */
public final class a {
    public static final Object a = new Object();
}
