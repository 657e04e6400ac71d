package q0;

/** Stand-in for media3's MaskingMediaSource/child source under its shrunk name q0.n_2. */
public class n_2 extends a {
}
