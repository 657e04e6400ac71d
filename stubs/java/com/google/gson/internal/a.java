package com.google.gson.internal;

/**
 * Stands in for the shrunk build's merged lambda class of this name (not part of gson). The tree
 * only builds it by kind and never calls it.
 */
public final class a {
    public final int kind;

    public a(int kind) {
        this.kind = kind;
    }
}
