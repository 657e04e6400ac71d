package reflect;

/**
 * Adds no members; combines Member with function.Function0.
 */
public interface Getter0 extends Member, function.Function0 {
}
