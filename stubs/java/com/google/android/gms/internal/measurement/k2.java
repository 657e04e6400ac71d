package com.google.android.gms.internal.measurement;

import java.util.HashMap;

/** Stand-in for the gms-measurement interpreter command registry. */
public class k2 {

    public final int kind;
    public final HashMap<String, Object> n = new HashMap<>();

    public k2(int kind) {
        this.kind = kind;
    }
}
