/*
 * Declares nine loading operations for implementations to fill in; none has a body here. Some
 * return ArrayList and others List, all raw, so element types are not checked at compile time.
 * Five of them take a Request, which supplies a key and three shared fields, alongside Kotlin
 * metadata objects. loadRange also takes start and end indices whose bounds the interface leaves
 * to implementations.
 */
package app.model;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ProtoContainer;

import java.util.ArrayList;
import java.util.List;

public interface ItemRepository {

    ArrayList loadBookmarks(ProtoBuf.Type page, NameResolver pagePrefs);

    List loadHistory(Request request, ProtoBuf.Property page);

    ArrayList loadFavorites(ProtoContainer.Class pagePrefs);

    List loadSubscriptions(ProtoContainer.Class mediaPrefs, ProtoBuf.EnumEntry reqCache);

    List loadThumbnails(Request request, MessageLite streams, int index);

    List loadRange(Request request, MessageLite streams, int startIndex, int endIndex, ProtoBuf.ValueParameter token);

    ArrayList loadQueue(ProtoBuf.TypeParameter key, NameResolver pageRefs);

    List loadDetails(Request request, ProtoBuf.Property page);

    List loadPreviews(Request request, MessageLite streams, int index);
}
