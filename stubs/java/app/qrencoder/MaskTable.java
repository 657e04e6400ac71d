package app.qrencoder;

import java.nio.charset.Charset;

/**
 * Stand-in for zxing Encoder's package-private helpers: the alphanumeric code table and the
 * Shift_JIS double-byte Kanji check.
 */
public final class MaskTable {

    public static final int[] ALPHANUMERIC_CODES = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            36, -1, -1, -1, 37, 38, -1, -1, -1, -1, 39, 40, -1, 41, 42, 43,
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 44, -1, -1, -1, -1, -1,
            -1, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
            25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, -1, -1, -1, -1, -1,
    };

    private MaskTable() {
    }

    public static boolean isKanji(String text) {
        if (!Charset.isSupported("Shift_JIS")) return false;
        byte[] bytes = text.getBytes(Charset.forName("Shift_JIS"));
        if (bytes.length % 2 != 0) return false;
        for (int i = 0; i < bytes.length; i += 2) {
            int first = bytes[i] & 0xFF;
            if ((first < 0x81 || first > 0x9F) && (first < 0xE0 || first > 0xEB)) return false;
        }
        return true;
    }
}
