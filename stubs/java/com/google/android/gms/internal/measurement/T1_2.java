package com.google.android.gms.internal.measurement;

/**
 * Stand-in for gms-measurement's protobuf-lite message builder: h() copies on write, n is the
 * message being built, d() builds it.
 */
public class T1_2 {
    public Object n;

    public void h() {
    }

    public Object d() {
        return n;
    }
}
