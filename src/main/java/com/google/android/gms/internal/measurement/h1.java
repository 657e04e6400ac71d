/*
 * Stateless static helpers in a class that cannot be instantiated. They cover QR encoding through
 * ZXing, formatting a count of seconds as a clock string, and two pass-throughs to Glide's
 * ImageHeaderParserUtils that detect an image type from a stream or a buffer.
 */
package com.google.android.gms.internal.measurement;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that the shrinker filed under this package: the QR code, the time left and
 * Glide's image-type lookups.
 */
public final class h1 {

    private h1() {
    }

    /** Encodes text as a QR code; the size follows from the text and the MARGIN hint. */
    public static BitMatrix f(String text, Map<EncodeHintType, ?> hints) throws WriterException {
        // Width and height of 0 let ZXing use the code's own minimum size.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
    }

    /** Seconds as "m:ss", or "h:mm:ss" from one hour on; 125 gives "2:05". */
    public static String i(long seconds) {
        // Negative input is clamped to 0, which gives "0:00".
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        // Minutes are counted within the hour. 3725 gives 1 h, 2 min and 5 s, so "1:02:05".
        long minutes = s % 3600 / 60;
        long rest = s % 60;
        if (hours > 0) {
            // Locale.ROOT keeps ASCII digits whatever the device locale.
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, rest);
    }

    /**
     * Passed through unchanged. The parsers are tried in list order until one recognises the
     * header.
     */
    public static ImageHeaderParser.ImageType k(List<ImageHeaderParser> parsers, InputStream stream, ArrayPool pool)
            throws IOException {
        return ImageHeaderParserUtils.getType(parsers, stream, pool);
    }

    public static ImageHeaderParser.ImageType l(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {
        return ImageHeaderParserUtils.getType(parsers, buffer);
    }
}
