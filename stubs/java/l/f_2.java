package l;

/** Stand-in for Glide's ArrayPool under its shrunk name l.f_2. */
public class f_2 {
}
