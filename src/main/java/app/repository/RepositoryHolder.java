package app.repository;

public interface RepositoryHolder {

    static RepositoryProvider createInstance() {
        // null check on the default instance
        RepositoryConfig.defaultInstance.getClass();
        return DefaultRepositoryProvider.DEFAULT;
    }

    /**
     * This is implicitly static and final, and createInstance computes it once when the interface
     * initializes.
     */
    RepositoryProvider instance = createInstance();
}
