package app.repository;

import types.Value;

/**
 * An immutable linked chain, where following parent walks toward the first link.
 */
public final class ResolvedEntry {
    public final Value entry;
    public final ResolvedEntry parent;

    public ResolvedEntry(Value entry, ResolvedEntry parent) {
        this.entry = entry;
        this.parent = parent;
    }

}
