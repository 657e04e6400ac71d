package F1;

/** Stand-in for a Dagger instance factory under its shrunk name F1.c_2: n = the instance. */
public class c_2 {
    public Object n;
}
