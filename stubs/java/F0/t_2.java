package F0;

/** Stand-in for the runnable that drains Glide ActiveResources' reference queue; it does nothing. */
public class t_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public t_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
