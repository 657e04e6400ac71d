/*
 * Base for requests that carry a name resolver, a type table and a source element, each set once
 * at construction. Subclasses supply the key, which the final toString prints after the simple
 * class name.
 */
package app.model;

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import androidx.annotation.NonNull;

public abstract class Request {

    @NonNull
    public final TypeTable options;
    @NonNull
    public final NameResolver config;
    @NonNull
    public final SourceElement transport;

    public Request(@NonNull final NameResolver config, @NonNull final TypeTable options, @NonNull final SourceElement transport) {
        this.options = options;
        this.config = config;
        this.transport = transport;
    }

    @NonNull
    public abstract FqName resolveKey();

    @Override
    @NonNull
    public final String toString() {
        // For example, a subclass named PageRequest whose key is a.b prints "PageRequest: a.b".
        return getClass().getSimpleName() + ": " + resolveKey();
    }
}
