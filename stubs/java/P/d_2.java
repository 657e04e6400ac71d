package P;

/** Stand-in for datatransport's EventStore under its shrunk name P.d_2. */
public class d_2 {
}
