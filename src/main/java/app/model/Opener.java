/*
 * Declares one operation that takes a protobuf type, a playback URL string and two SimpleType
 * values and returns a KotlinType.
 */
package app.model;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

public interface Opener {
    KotlinType open(ProtoBuf.Type query, String playbackUrl,
                                  SimpleType onSuccess, SimpleType onError);
}
