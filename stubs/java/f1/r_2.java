package f1;

/**
 * Stand-in for gms-measurement's event parcel: name m, params n, origin o, time p.
 */
public class r_2 {
    public final String m;
    public final q_2 n;
    public final String o;
    public final long p;

    public r_2(String name, q_2 params, String origin, long timestamp) {
        this.m = name;
        this.n = params;
        this.o = origin;
        this.p = timestamp;
    }
}
