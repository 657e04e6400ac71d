package q0;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for media3's BaseMediaSource under its shrunk name: b_2.p = its event listeners. */
public abstract class a {
    public final Listeners b_2 = new Listeners();

    public static final class Listeners {
        public final CopyOnWriteArrayList<Object> p = new CopyOnWriteArrayList<>();
    }
}
