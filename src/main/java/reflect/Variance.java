/*
 * Three variance values. Ordinals run INVARIANT 0, IN 1, OUT 2.
 */
package reflect;

public enum Variance {
    INVARIANT,
    IN,
    OUT,
}
