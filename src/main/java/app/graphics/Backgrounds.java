/*
 * Factory for rounded-rectangle drawables. Each call returns a new GradientDrawable, so changing
 * one leaves the others alone.
 */
package app.graphics;

import android.graphics.drawable.GradientDrawable;

public final class Backgrounds {

    private Backgrounds() {
    }

    /** A rounded rectangle of the given ARGB colour, its corners 8dp. */
    public static GradientDrawable rounded(float density, int argb) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // density turns dp into pixels: at density 2.0 the radius is 16px.
        drawable.setCornerRadius(8 * density);
        drawable.setColor(argb);
        return drawable;
    }
}
