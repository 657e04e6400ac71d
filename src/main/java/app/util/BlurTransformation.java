package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.security.MessageDigest;

/**
 * Bitmap transformation that scales the image down by four and applies a
 * stack blur with radius 25 to the reduced copy.
 *
 *  Phase 1 – horizontal blur:
 *    For each row: sliding window over [x-25 .. x+25] using a 3-channel
 *    stack of 51 slots, with indices clamped to the row.
 *  Phase 2 – vertical blur on the output of phase 1:
 *    For each column: the same sliding window over [y-25 .. y+25] using the
 *    separate R/G/B arrays.
 *
 * Division of the weighted sums by 676 is done through a precomputed dv[] table.
 */
public final class BlurTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    /**
     * Window radius. The window spans 2*25+1 = 51 pixels, and the weights run 1..26..1 and add up
     * to 26*26 = 676.
     */
    private static final int RADIUS = 25;
    /**
     * Bytes written by a() into the digest. Changing them changes the digest of every instance.
     */
    public static final byte[] ID_BYTES = "watch.kino.utility.BlurTransformation".getBytes(com.bumptech.glide.load.Key.CHARSET);
    // the image is reduced to 1/4 of its size before blurring
    public final int sampleSize = Math.max(1, 4);

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public final Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // ── 1. down-scale + pixel-copy via Canvas ─────────────────────────
        final int width  = toTransform.getWidth();
        final int height = toTransform.getHeight();
        // Integer division, with at least one pixel kept. A 3x10 source becomes 1x2.
        final int scaledW = Math.max(1, width  / sampleSize);
        final int scaledH = Math.max(1, height / sampleSize);
        final Bitmap bitmap = pool.get(scaledW, scaledH, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        final Canvas canvas = new Canvas(bitmap);
        // The canvas is scaled by 1/4, so the full source drawn at the origin fills the reduced
        // bitmap. The filter flag gives filtered sampling instead of nearest-pixel sampling.
        canvas.scale(1f / sampleSize, 1f / sampleSize);
        final Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0f, 0f, paint);

        // ── 2. stackblur ──────────────────────────────────────────────────
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int wm = w - 1;
        final int hm = h - 1;
        // Pixels are stored row by row, so the index of (x, y) is y*w + x.
        final int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        final int[] r = new int[w * h];
        final int[] g = new int[w * h];
        final int[] b = new int[w * h];

        // Cached clamped indices of the pixel entering the window
        final int[] vmin = new int[Math.max(w, h)];

        final int div = RADIUS + RADIUS + 1;  // 51
        final int divsum = (div + 1) >> 1;    // 26
        // The largest weighted sum is 255*676, which sets the size of dv.
        final int divisor = divsum * divsum;  // normalisation divisor (676)

        // Precomputed division table
        final int[] dv = new int[256 * divisor];
        // dv[s] = s / 676, so dv[128*676] = 128. The 256*676 = 173056 entries cover every
        // reachable sum. The table is rebuilt on every call.
        for (int i = 0; i < 256 * divisor; i++) dv[i] = i / divisor;

        // Inline stack (3 channels × 51 slots)
        final int[][] stack = new int[div][3];

        int yi = 0;
        int yw = 0;

        // ── Phase 1: horizontal blur ──────────────────────────────────────
        for (int y = 0; y < h; y++) {
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            int rsum = 0, gsum = 0, bsum = 0;

            // Initialise the sliding window: [x - RADIUS .. x + RADIUS]
            // Indices outside the row are clamped to its edges.
            for (int i = -RADIUS; i <= RADIUS; i++) {
                // Offsets left of the row repeat pixel 0 and offsets past wm repeat the last
                // pixel. At x = 0 the whole left half is pixel 0.
                final int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                final int[] sir = stack[i + RADIUS];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                // The weight is 26 at the centre and 1 at each end.
                final int rbs = divsum - Math.abs(i);  // weight
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // Right half → "in"; centre and left half → "out".
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }

            // The stack pointer marks the slot that holds the window centre.
            int stackpointer = RADIUS;

            for (int x = 0; x < w; x++) {
                // The sums are written out before sliding, so they belong to the window centred on
                // x.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Subtract "out" channel from running totals
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // This slot holds the pixel leaving the window (x-25). It is reused for the
                // entering pixel x+26.
                final int[] sir = stack[(stackpointer + RADIUS + 1) % div];
                // Remove and re-add this slot's contribution
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                // vmin depends only on x, so it is filled on the first row and reused by the later
                // ones.
                if (y == 0) {
                    // Pre-compute clamped source index to avoid re-computing
                    // min(x + RADIUS + 1, wm) for every row.
                    vmin[x] = Math.min(x + RADIUS + 1, wm);
                }
                final int p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The new centre slot moves from the "in" half to the "out" half.
                stackpointer = (stackpointer + 1) % div;
                final int[] sir2 = stack[(stackpointer) % div];

                routsum += sir2[0];
                goutsum += sir2[1];
                boutsum += sir2[2];

                rinsum -= sir2[0];
                ginsum -= sir2[1];
                binsum -= sir2[2];

                yi++;
            }
            yw += w;
        }

        // ── Phase 2: vertical blur ────────────────────────────────────────
        for (int x = 0; x < w; x++) {
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            int rsum = 0, gsum = 0, bsum = 0;

            // Starts 25 rows above the top. Math.max(0, yp) clamps those rows to row 0.
            int yp = -RADIUS * w;

            for (int i = -RADIUS; i <= RADIUS; i++) {
                yi = Math.max(0, yp) + x;
                final int[] sir = stack[i + RADIUS];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                final int rbs = divsum - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops growing at the last row, so rows below hm repeat row hm. In effect yp =
                // min(i, hm)*w.
                if (i < hm) yp += w;
            }

            yi = x;
            int stackpointer = RADIUS;

            for (int y = 0; y < h; y++) {
                // keep the original alpha, replace the colour channels
                pix[yi] = (pix[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                final int[] sir = stack[(stackpointer + RADIUS + 1) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // Unlike phase 1, this stores a row offset that is already multiplied by w.
                    vmin[y] = Math.min(y + RADIUS + 1, hm) * w;
                }
                final int p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                final int[] sir2 = stack[stackpointer];

                routsum += sir2[0];
                goutsum += sir2[1];
                boutsum += sir2[2];

                rinsum -= sir2[0];
                ginsum -= sir2[1];
                binsum -= sir2[2];

                yi += w;
            }
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares only sampleSize, which is always 4, so all instances are equal. This matches
        // hashCode.
        return o instanceof BlurTransformation
                && sampleSize == ((BlurTransformation) o).sampleSize;
    }

    @Override
    public final int hashCode() {
        // With sampleSize 4 this is 1808366442 + 40 = 1808366482.
        return 1808366442 + 10 * sampleSize;
    }
}
