/*
 * Annotated type description that declares no members beyond getAnnotations.
 */
package reflect;

public interface Type2 extends Annotated {
}
