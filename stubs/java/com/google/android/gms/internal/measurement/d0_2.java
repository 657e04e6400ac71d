package com.google.android.gms.internal.measurement;

/** Stand-in for the gms-measurement interpreter platform object. */
public class d0_2 extends o_2 {

    public static final d0_2 m = new d0_2();
}
