package k;

/** Stand-in for Glide's engine Key under its shrunk name k.v_2. */
public class v_2 {
}
