package com.google.gson.internal;

/**
 * Stands in for the shrunk build's merged lambda class of this name (not part of gson). The tree
 * only builds it by kind; kind 16 is the update callback of the silent check on start, which shows
 * nothing.
 */
public final class a implements callbacks.UpdateCallback {
    public final int kind;

    public a(int kind) {
        this.kind = kind;
    }

    @Override
    public void refresh(String message, boolean done) {
    }
}
