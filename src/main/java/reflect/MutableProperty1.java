/*
 * Combines Property1 and MutableProperty, narrowing getSetter to Setter1, a
 * KMutableProperty.Setter.
 */
package reflect;

public interface MutableProperty1 extends Property1, MutableProperty {
    @Override
    Setter1 getSetter();
}
