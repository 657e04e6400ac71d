package com.bumptech.glide;

import com.google.android.gms.internal.measurement.Y0_2;
import com.google.android.gms.internal.measurement.o_2;

/**
 * Stand-in for an R8 static-helper class that the shrinker filed under Glide's package; D turns a
 * gms-measurement interpreter statement into a value. The stand-in gives "undefined".
 */
public final class d_2 {

    private d_2() {
    }

    public static o_2 D(Y0_2 statement) {
        return o_2.a_2;
    }
}
