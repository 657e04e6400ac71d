package y3;

/** Stand-in for a kotlin-reflect owner under its shrunk name y3.d_2. */
public class d_2 {
}
