/*
 * Builds int lookup tables at class initialization, each indexed by an enum ordinal. A switch
 * reads the slot for a constant and branches on the case number it holds, and 0 means no listed
 * case. Each array is sized from its enum's constant count, and every store uses a fixed index.
 * Two of the tables are published as fields.
 */
package app.model;

import A3.N_2;
import A3.V_2;
import A3.f0_2;

/** Switch lookup tables for the ordinals of several A3 enums. */
public abstract class ProtocolSwitchMap {
    /**
     * Ordinals 0 to 3 hold cases 1 to 4 in order.
     */
    public static final int[] $SwitchMap$A3$A_2;
    /**
     * Ordinal 0 gives 1, 1 gives 2, 4 gives 3, 2 gives 4, 3 gives 5 and 5 gives 6, so the constant
     * with ordinal 4 is case 3.
     */
    public static final int[] $SwitchMap$A3$f0_2;

    static {
        // A_2 needs at least four constants. A store past the end throws
        // ArrayIndexOutOfBoundsException, which the NoSuchFieldError handlers do not catch, so
        // class initialization fails.
        int[] is = new int[A3.A_2.values().length];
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
        $SwitchMap$A3$A_2 = is;
        // Sized by the length of the array that h_2.d(4) returns; indices 0, 2, 3 and 1 receive
        // cases 1 to 4 in that order.
        int[] is1 = new int[com.bumptech.glide.h_2.d(4).length];
        try {
            is1[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is1[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is1[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is1[1] = 4;
        } catch (NoSuchFieldError e) {}
        // f0_2 needs at least six constants, and any ordinal past 5 keeps 0.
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
        int[] is3 = new int[A3.i_2.values().length];
        try {
            is3[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is3[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is3[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is3[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is3[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is3[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            is3[6] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$A3$f0_2 = is2;
        int[] is4 = new int[com.bumptech.glide.h_2.d(6).length];
        try {
            is4[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is4[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is4[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is4[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is4[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is4[5] = 6;
        } catch (NoSuchFieldError e) {}
        int[] is5 = new int[V_2.values().length];
        try {
            is5[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is5[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is5[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] is6 = new int[N_2.values().length];
        try {
            is6[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is6[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is6[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is6[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Here index 1 gets case 1, index 2 gets case 2 and index 0 gets case 3.
        int[] is7 = new int[com.bumptech.glide.h_2.d(3).length];
        try {
            is7[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is7[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is7[0] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
