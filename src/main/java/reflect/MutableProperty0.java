/*
 * Property that is also function.Function2. getGetter narrows to Setter0, which is a Member.
 */
package reflect;

public interface MutableProperty0 extends Property, function.Function2 {
    Setter0 getGetter();
}
