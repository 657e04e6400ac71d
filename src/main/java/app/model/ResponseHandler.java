/*
 * Extends ItemRepository with two page fetches; each takes a request, a property and a KotlinType
 * callback and returns Object.
 */
package app.model;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public interface ResponseHandler extends ItemRepository {

    Object fetchPage(Request request, ProtoBuf.Property page, KotlinType callback);

    Object fetchMore(Request request, ProtoBuf.Property page, KotlinType callback);
}
