package F0;

/** Stand-in for the runnable that drains Glide ActiveResources' reference queue; it does nothing. */
public class t_2 implements Runnable {
    public t_2(Object owner, int kind) {
    }

    @Override
    public void run() {
    }
}
