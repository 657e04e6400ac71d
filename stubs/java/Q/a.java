package Q;

/** Stand-in for datatransport's scheduler config under its shrunk name Q.a. */
public class a {
}
