package reflect;

/**
 * Adds no members; combines Member with T2.c_2.
 */
public interface Setter0 extends Member, T2.c_2 {
}
