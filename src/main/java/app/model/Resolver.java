package app.model;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface Resolver {
    ResolvedData resolve(F3.b target);
}
