package reflect;

/**
 * Declares no members; only combines PropertySetter with function.Function2.
 */
public interface Setter1 extends kotlin.reflect.KMutableProperty.Setter, function.Function2 {
}
