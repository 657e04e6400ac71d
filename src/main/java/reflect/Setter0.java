package reflect;

/**
 * Adds no members; combines Member with function.Function2.
 */
public interface Setter0 extends Member, function.Function2 {
}
