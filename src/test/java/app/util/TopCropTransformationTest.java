/*
 * Paints a 100x200 bitmap red on its top half and blue on its bottom half, then crops it to
 * 100x100 with TopCropTransformation. A centre crop would keep rows 50 to 149, which puts blue at
 * y 90 of the result. A top crop keeps rows 0 to 99, so that pixel is red.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Info screen backdrop: a tall image is cut to the target size keeping its top edge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopCropTransformationTest {

    @Test
    public void keepsTheTopOfATallImage() {
        Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 100; x++) {
                source.setPixel(x, y, y < 100 ? Color.RED : Color.BLUE);
            }
        }

        // BitmapPoolAdapter keeps no bitmaps to reuse, so the transformation has to allocate its
        // output.
        Bitmap result = new TopCropTransformation().transform(new BitmapPoolAdapter(), source, 100, 100);

        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(Color.RED, result.getPixel(50, 90));
    }
}
