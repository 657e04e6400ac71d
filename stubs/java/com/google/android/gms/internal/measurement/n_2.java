package com.google.android.gms.internal.measurement;

/** Stand-in for a gms-measurement interpreter value type that is evaluated again. */
public class n_2 extends o_2 {
}
