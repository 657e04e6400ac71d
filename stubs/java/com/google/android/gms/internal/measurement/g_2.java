package com.google.android.gms.internal.measurement;

/** Stand-in for a gms-measurement interpreter control-flow result (break/return). */
public class g_2 extends o_2 {
}
