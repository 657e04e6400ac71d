package M;

/** Stand-in for a Dagger factory (javax.inject.Provider) under its shrunk name M.b. */
public interface b {
    Object get();
}
