package I1;

/** Stand-in for a datatransport clock under its shrunk name I1.f_2. */
public class f_2 {
    public f_2(int kind) {
    }
}
