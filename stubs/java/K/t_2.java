package K;

/** Stand-in for datatransport's TransportRuntime under its shrunk name K.t_2. */
public class t_2 {
    /**
     * Keeps nothing, whereas datatransport's TransportRuntime stores these and calls the
     * initializer's ensureContextsScheduled.
     */
    public t_2(K4.d_2 eventClock, I1.f_2 uptimeClock, P.d_2 scheduler, Q.k_2 uploader, Q.m_2 initializer) {
    }
}
