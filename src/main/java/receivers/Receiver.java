/*
 * Exposes the Kotlin type of a receiver value through a single getter.
 */
package receivers;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public interface Receiver {
    KotlinType getType();
}
