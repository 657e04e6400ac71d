package W1;

/** Stand-in for Crashlytics' AppData under its shrunk name: a_2 = googleAppId, d = version data. */
public class b {
    public String a_2;
    public final Versions d = new Versions();

    public static final class Versions {
        public String b;
        public String c;
    }
}
