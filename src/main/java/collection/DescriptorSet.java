/*
 * Marker interface that adds no members to Kotlin's internal SimpleTypeMarker.
 */
package collection;

public interface DescriptorSet extends kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker {
}
