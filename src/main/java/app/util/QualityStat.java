/*
 * Derives three colours from artwork and turns them into a layered backdrop. computeColors scales
 * a bitmap down to 3×1 pixels and stores each pixel's HSV as nine floats. buildBackdrop reads
 * those nine floats back, caps their brightness, and stacks a horizontal gradient under a
 * top-to-bottom dark fade. colorCache is the shared per-id store for the float arrays, filled and
 * read by callers.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.LruCache;

/**
 * Backdrop colours taken from an item's artwork, cached per item id, and the gradient backdrop
 * drawn from them.
 */
public final class QualityStat {

    /**
     * Counts entries, not bytes: at most 64 colour arrays are kept, and the least recently used is
     * dropped first.
     */
    public static final LruCache<Integer, float[]> colorCache = new LruCache<>(64);

    private QualityStat() {
    }

    /**
     * The average colour of the left, middle and right thirds of the bitmap, as three HSV
     * triples; null for an empty or recycled bitmap.
     */
    public static float[] computeColors(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        // Filtered downscaling to three pixels blends each third of the image, so one getPixel per
        // column gives that third's mean colour.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 3, 1, true);
        float[] colors = new float[9];
        for (int i = 0; i < 3; i++) {
            float[] hsv = new float[3];
            Color.colorToHSV(small.getPixel(i, 0), hsv);
            // Layout is h, s, v of the left third at 0–2, the middle at 3–5 and the right at 6–8.
            System.arraycopy(hsv, 0, colors, i * 3, 3);
        }
        // createScaledBitmap can return the source itself when the size already matches; recycling
        // only a distinct copy keeps the caller's bitmap usable.
        if (small != bitmap) small.recycle();
        return colors;
    }

    /**
     * A left-to-right gradient through the three colours, darkened, under a dark fade to the
     * bottom; null without colours.
     */
    public static Drawable buildBackdrop(Context context, float[] colors) {
        if (colors == null || colors.length < 9) {
            return null;
        }
        int[] gradient = new int[3];
        for (int i = 0; i < 3; i++) {
            // Value is capped at 0.45, so v=0.9 becomes 0.45 and v=0.3 stays; hue and saturation
            // pass through unchanged.
            float[] hsv = {colors[i * 3], colors[i * 3 + 1], Math.min(colors[i * 3 + 2], 0.45f)};
            gradient[i] = Color.HSVToColor(hsv);
        }
        GradientDrawable base = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradient);
        // 0xCC000000 is black at alpha 204 of 255, about 80% opaque, fading down from fully
        // transparent at the top.
        GradientDrawable fade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.TRANSPARENT, 0xCC000000});
        // Later layers draw on top, so the fade covers the gradient.
        return new LayerDrawable(new Drawable[]{base, fade});
    }
}
