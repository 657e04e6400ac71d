package J;

/** Stand-in for a Dagger provider under its shrunk name J.l_2. */
public class l_2 implements javax.inject.Provider<Object> {
    @Override
    public Object get() {
        // Always null here, whereas a Dagger provider returns a constructed instance.
        return null;
    }
}
