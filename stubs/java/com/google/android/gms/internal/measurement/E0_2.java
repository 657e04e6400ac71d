package com.google.android.gms.internal.measurement;

/**
 * Stand-in for gms-measurement's event builder.
 */
public class E0_2 extends T1_2 {
}
