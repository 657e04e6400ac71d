package i2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * Stand-in for the toast library's custom toast (not served) under its shrunk name: a = its
 * config, b = the long duration, a(...) = a plain Toast with the message.
 */
public final class a {
    public static final Object a = new Object();
    public static final int b = Toast.LENGTH_LONG;

    public static Toast a(Context context, CharSequence message, Drawable icon, int tint, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
