package app.kino.util;

import com.google.android.gms.internal.measurement.F0_2;

import java.io.Serializable;

/**
 * Stand-in for gms-measurement's event helpers: parameter lookups U0/T0 and proto merge m1.
 */
public final class L_2 {
    public static Serializable U0(F0_2 event, String name) {
        return null;
    }

    public static Object T0(F0_2 event, String name) {
        return null;
    }

    public static Object m1(Object builder, byte[] bytes) {
        return builder;
    }
}
