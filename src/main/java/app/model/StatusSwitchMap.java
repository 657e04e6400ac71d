/*
 * Builds ordinal-to-case tables at class initialization, and unset slots stay 0. Its f0_2 table
 * holds the same values as the one in ProtocolSwitchMap, so both map ordinal 4 to case 3.
 */
package app.model;

import A3.f0_2;

/** Switch lookup tables for the ordinals of A3.z_2 and A3.f0_2. */
public abstract class StatusSwitchMap {
    /**
     * z_2 ordinals 0 to 3 map to cases 1 to 4. z_2 needs at least four constants, or the stores
     * throw and initialization fails.
     */
    public static final int[] $SwitchMap$A3$z_2;
    public static final int[] $SwitchMap$A3$f0_2;

    static {
        int[] is = new int[A3.z_2.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$A3$z_2 = is;
        int[] is1 = new int[com.bumptech.glide.h_2.d(4).length];
        try {
            is1[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is1[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is1[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is1[3] = 4;
        } catch (NoSuchFieldError e) {}
        // f0_2 needs at least six constants, and ordinals past 5 keep 0.
        int[] is2 = new int[f0_2.values().length];
        try {
            is2[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is2[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is2[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is2[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is2[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is2[5] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$A3$f0_2 = is2;
    }
}
