package Y2;

/** Stand-in for a kotlin-reflect argument range under its shrunk name Y2.d_2. */
public class d_2 {
}
