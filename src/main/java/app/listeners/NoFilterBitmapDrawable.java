/*
 * A BitmapDrawable that draws its bitmap without filtering, so scaled images keep hard pixel
 * edges.
 */
package app.listeners;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public final class NoFilterBitmapDrawable extends BitmapDrawable {
    @Override
    public final void draw(Canvas canvas) {
        // Set on every draw, so it still holds if the paint was changed elsewhere.
        getPaint().setFilterBitmap(false);
        super.draw(canvas);
    }

    public NoFilterBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
