/*
 * Pairs a KotlinType with a parent ResolvedEntry, so entries form a chain that can be followed
 * back through parent.
 */
package app.repository;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public final class ResolvedEntry {
    public final KotlinType entry;
    public final ResolvedEntry parent;

    public ResolvedEntry(KotlinType entry, ResolvedEntry parent) {
        this.entry = entry;
        this.parent = parent;
    }

}
