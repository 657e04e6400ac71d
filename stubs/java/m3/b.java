package m3;

/** Stand-in for a kotlin-reflect class source under its shrunk name m3.b. */
public class b {
}
