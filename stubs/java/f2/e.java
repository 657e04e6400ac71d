package f2;

import com.google.zxing.qrcode.decoder.Mode;

/**
 * Stand-in for zxing MinimalEncoder.ResultList.ResultNode (private): a_2 = mode, b =
 * fromPosition, c = charset encoder index, d = character length, a() = character count.
 */
public final class e {
    public final Mode a_2;
    public final int b;
    public final int c;
    public final int d;

    public e(Object owner, Mode mode, int fromPosition, int charsetEncoderIndex, int characterLength) {
        this.a_2 = mode;
        this.b = fromPosition;
        this.c = charsetEncoderIndex;
        this.d = characterLength;
    }

    /**
     * Returns the character length in every mode; zxing counts encoded bytes for BYTE.
     */
    public int a() {
        return d;
    }

    @Override
    public String toString() {
        return a_2 + "(" + b + "," + d + ")";
    }
}
