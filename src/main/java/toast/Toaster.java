/*
 * Builds a long-duration toast but does not show it; the caller shows the returned Toast. Its view
 * is a single white-text TextView, with the optional icon as the left compound drawable and a
 * translucent dark rounded GradientDrawable as the background.
 */
package toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Size;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Long toast with an icon before the text on a dark rounded plate.
 */
public final class Toaster {
    /** Icon size and padding, in dp. */
    public static int style = 24;

    private Toaster() {
    }

    public static Toast make(Context context, CharSequence message, Drawable icon, Size iconSize, int paddingDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Half of the dp value becomes the inner padding, the icon gap and the corner radius. For
        // example, paddingDp 24 at density 2.0 gives round(24*2/2) = 24 px.
        int padding = Math.round(paddingDp * density / 2);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(padding, padding, padding, padding);
        text.setCompoundDrawablePadding(padding);
        GradientDrawable plate = new GradientDrawable();
        plate.setColor(0xE0202020);
        plate.setCornerRadius(padding);
        text.setBackground(plate);
        if (icon != null) {
            // Compound drawables need explicit bounds, and iconSize is in dp, so it is scaled
            // here: 24x24 at density 2.0 gives 48x48 px. A null icon skips this block, and
            // iconSize is then never read.
            icon.setBounds(0, 0, Math.round(iconSize.getWidth() * density), Math.round(iconSize.getHeight() * density));
            text.setCompoundDrawables(icon, null, null, null);
        }
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(text);
        return toast;
    }
}
