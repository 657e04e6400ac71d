package reflect;

/**
 * Adds no members; combines Member with T2.a.
 */
public interface Getter0 extends Member, T2.a {
}
