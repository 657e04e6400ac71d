package h4;

/** Stand-in for Guava's MoreObjects.ToStringHelper.ValueHolder: n = value, o = next. */
public class f_2 {
    public Object n;
    public Object o;

    public f_2(int kind) {
    }
}
