/*
 * Extends Annotated without declaring members of its own.
 */
package reflect;

public interface Annotatable extends Annotated {
}
