package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a gms-measurement event parameter: v() is its name.
 */
public class I0_2 {
    public String v() {
        return null;
    }
}
