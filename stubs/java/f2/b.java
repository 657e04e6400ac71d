package f2;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

/** Stand-in for zxing Encoder's package-private willFit: c(bits, version, level). */
public final class b {
    public static boolean c(int numInputBits, Version version, int level) {
        // level indexes ErrorCorrectionLevel.values(); zxing's willFit takes the level.
        Version.ECBlocks ecBlocks = version.getECBlocksForLevel(ErrorCorrectionLevel.values()[level]);
        int numDataBytes = version.getTotalCodewords() - ecBlocks.getTotalECCodewords();
        return numDataBytes >= (numInputBits + 7) / 8;
    }
}
