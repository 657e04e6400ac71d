/*
 * Exposes DefaultRepositoryProvider.INSTANCE as a shared constant and inherits RepositoryHolder's
 * instance.
 */
package app.repository;

public interface RepositoryConfig extends RepositoryHolder {
    DefaultRepositoryProvider defaultInstance = DefaultRepositoryProvider.INSTANCE;
}
