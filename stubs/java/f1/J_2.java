package f1;

/**
 * Stand-in for gms-measurement's log-safe value wrapper.
 */
public final class J_2 {
    public static Object W0(String value) {
        return value;
    }
}
