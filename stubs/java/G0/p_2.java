package G0;

import java.util.Objects;

/** Stand-in for media3's Util under its shrunk name G0.p_2: f = AudioFormat.NOT_SET, a = areEqual. */
public final class p_2 {
    public static final Object f = new Object();

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
