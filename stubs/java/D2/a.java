package D2;

import app.kino.util.W0_2;
import app.media.s;
import app.media.x_2;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for media3's MediaSourceEventListener.EventDispatcher under its shrunk name: n =
 * windowIndex, o = mediaPeriodId; the event methods hand nothing on.
 */
public class a {
    public final int n;
    public final Object o;

    /**
     * Drops the listener list, which media3's dispatcher keeps and notifies on every event.
     */
    public a(int windowIndex, CopyOnWriteArrayList<?> listeners, int flags, s mediaPeriodId) {
        this.n = windowIndex;
        this.o = mediaPeriodId;
    }

    public void g(x_2 data) {
    }

    public void p() {
    }

    public void t() {
    }

    public void q() {
    }

    public void i(W0_2 info, x_2 data) {
    }

    public void k(W0_2 info, x_2 data) {
    }

    public void o(W0_2 info, x_2 data) {
    }

    public void m(W0_2 info, x_2 data, IOException error, boolean wasCanceled) {
    }
}
