/*
 * Three parameter kinds. Ordinals follow declaration order, starting with INSTANCE at 0.
 */
package reflect;

public enum ParameterKind {
    INSTANCE,
    EXTENSION_RECEIVER,
    VALUE,
}
