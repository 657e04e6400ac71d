package reflect;

/**
 * Declares no members; only combines PropertySetter with T2.c_2.
 */
public interface Setter1 extends PropertySetter, T2.c_2 {
}
