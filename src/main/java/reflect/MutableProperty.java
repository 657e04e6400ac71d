/*
 * Property that also exposes a setter typed as Kotlin's KMutableProperty.Setter.
 */
package reflect;

public interface MutableProperty extends Property {
    kotlin.reflect.KMutableProperty.Setter getSetter();
}
