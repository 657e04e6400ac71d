package B4;

/**
 * Stand-in for OkHttp's connection-pool cleanup task (an internal Task subclass).
 */
public final class n_2 {
    /**
     * Keeps no argument and runs nothing, while OkHttp's cleanup task runs the pool's cleanup.
     */
    public n_2(Object pool, String name, int kind) {
    }
}
