/*
 * Glide bitmap transformation that scales an image to cover the target size. It centers the image
 * horizontally and keeps its top edge, so any crop falls on the sides or the bottom. The disk
 * cache key, equals and hashCode do not vary between instances, so all instances count as the same
 * transformation.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

public final class TopCropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    public static final byte[] cacheKey = "watch.kino.utility.TopCrop".getBytes(com.bumptech.glide.load.Key.CHARSET);

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheKey);
    }

    @Override
    @NonNull
    public Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Non-positive target sizes or an exact size match return the input bitmap itself.
        if (outWidth <= 0 || outHeight <= 0) {
            return toTransform;
        }
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }

        // The larger ratio makes the image cover both dimensions. For example, 100x200 into 50x50
        // gives scale 0.5, a 50x100 image and dx 0, so the bottom 50 pixels are cut off.
        float scale = Math.max(outWidth / (float) toTransform.getWidth(),
                outHeight / (float) toTransform.getHeight());
        float dx = (outWidth - (toTransform.getWidth() * scale)) * 0.5f;
        float dy = 0.f;

        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(dx, dy);

        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        new Canvas(result).drawBitmap(toTransform, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof TopCropTransformation;
    }

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which treats every instance as equal.
        return -5110189;
    }
}
