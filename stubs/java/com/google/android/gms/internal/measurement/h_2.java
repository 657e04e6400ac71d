package com.google.android.gms.internal.measurement;

/** Stand-in for a gms-measurement interpreter number value. */
public class h_2 extends o_2 {

    public final Double value;

    public h_2(Double value) {
        this.value = value;
    }
}
