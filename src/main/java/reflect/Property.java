/*
 * Callable2 for properties, adding lateinit and const flags and a getter returned as a Member.
 */
package reflect;

public interface Property extends Callable2 {
    boolean isLateinit();

    boolean isConst();

    Member getGetter();
}
