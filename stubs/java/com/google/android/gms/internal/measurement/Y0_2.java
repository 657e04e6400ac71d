package com.google.android.gms.internal.measurement;

/** Stand-in for a gms-measurement interpreter statement. */
public class Y0_2 {
}
