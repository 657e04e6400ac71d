package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a gms-measurement interpreter value (the measurement rules interpreter); a_2 is
 * "undefined".
 */
public class o_2 {

    public static final o_2 a_2 = new o_2();
}
