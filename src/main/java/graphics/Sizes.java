/*
 * A static factory for android.util.Size values; the class is never instantiated.
 */
package graphics;

import android.util.Size;

/**
 * Icon sizes for toasts, in dp.
 */
public final class Sizes {
    private Sizes() {
    }

    public static Size create(int width, int height) {
        return new Size(width, height);
    }
}
