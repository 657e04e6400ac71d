package B0;

/** Stand-in for a Dagger provider under its shrunk name B0.h_2. */
public class h_2 implements javax.inject.Provider<Object> {
    @Override
    public Object get() {
        // Always null here, whereas a Dagger provider returns a constructed instance.
        return null;
    }
}
