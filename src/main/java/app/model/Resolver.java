/*
 * Declares one lookup from a ClassId to its ClassData.
 */
package app.model;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ClassData;

public interface Resolver {
    ClassData resolve(ClassId target);
}
