package R;

/** Stand-in for datatransport's event store under its shrunk name R.d_2. */
public class d_2 {
}
