package R1;

/** Stand-in for a Dagger provider under its shrunk name R1.s. */
public class s implements javax.inject.Provider<Object> {
    @Override
    public Object get() {
        // Always null here, whereas a Dagger provider returns a constructed instance.
        return null;
    }
}
