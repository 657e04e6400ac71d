package reflect;

/**
 * Adds no members; combines Member with T2.b.
 */
public interface Getter1 extends Member, T2.b {
}
