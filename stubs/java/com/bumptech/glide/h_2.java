package com.bumptech.glide;

/** Stand-in for a shrunk enum-ordinal helper (zxing's version-size bands 1..3 to ordinals 0..2). */
public final class h_2 {
    public static int c(int band) {
        return band - 1;
    }
}
