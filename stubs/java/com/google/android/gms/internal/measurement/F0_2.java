package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a gms-measurement event record: its timestamp t() and serialized size d().
 */
public class F0_2 {

    private final long timestamp;
    private final int size;

    public F0_2(long timestamp, int size) {
        this.timestamp = timestamp;
        this.size = size;
    }

    public long t() {
        return timestamp;
    }

    public int d() {
        return size;
    }

    // Members the ConnectionPool measurement copy uses (event name w, params x, builder g).
    public String w() {
        return null;
    }

    public java.util.List x() {
        return new java.util.ArrayList();
    }

    public T1_2 g() {
        return new E0_2();
    }

    public static E0_2 u() {
        return new E0_2();
    }

    public static void A(F0_2 event, java.util.List params) {
    }

    public static void B(F0_2 event) {
    }

    public static void D(F0_2 event, String name) {
    }
}
