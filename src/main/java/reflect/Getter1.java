package reflect;

/**
 * Adds no members; combines Member with function.Function1.
 */
public interface Getter1 extends Member, function.Function1 {
}
