/*
 * Extends Function2 without declaring any members of its own.
 */
package reflect;

public interface Member extends Function2 {
}
