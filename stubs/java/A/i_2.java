package A;

/** Stand-in for Glide's Options under its shrunk name A.i_2. */
public class i_2 {
}
