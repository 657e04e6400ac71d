package k;

/** Stand-in for Glide's engine Resource under its shrunk name k.B_2. */
public interface B_2 {
}
