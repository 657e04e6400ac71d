package Q;

/** Stand-in for datatransport's Uploader under its shrunk name Q.k_2. */
public class k_2 {
}
