package K4;

/** Stand-in for a Dagger instance provider under its shrunk name K4.d_2. */
public class d_2 implements javax.inject.Provider<Object> {
    public d_2(int kind) {
    }

    @Override
    public Object get() {
        // Always null here, whereas a Dagger provider returns a constructed instance.
        return null;
    }
}
