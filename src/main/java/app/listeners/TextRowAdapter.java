/*
 * Shows a list of ready-made "Label: value" strings in compact rows. ArrayAdapter supplies the
 * stock single-line list item, and this adapter overrides its padding, minimum height and text
 * size on every bind. The padding is scaled by the density the caller passes in.
 */
package app.listeners;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * "Label: value" rows of the subtitle-style dialog, in compact single lines. Kind 0 serves the
 * legacy player, kind 1 the player.
 */
public final class TextRowAdapter extends ArrayAdapter<String> {
    /**
     * Pixels per dp, used to turn the dp paddings into pixels.
     */
    public final float density;
    public final int kind;

    public TextRowAdapter(Context context, List<String> rows, float density, int kind) {
        super(context, android.R.layout.simple_list_item_1, rows);
        this.density = density;
        this.kind = kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and sets its text; the overrides below run on
        // every bind so that a recycled row keeps them.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // 24 dp at the sides and 8 dp above and below, e.g. 48 and 16 px at density 2.
        int side = Math.round(24 * density);
        int vertical = Math.round(8 * density);
        row.setPadding(side, vertical, side, vertical);
        // Both minimums are cleared, the TextView's and the View's, so the row shrinks to its text
        // plus padding instead of the stock list-item height.
        row.setMinHeight(0);
        row.setMinimumHeight(0);
        // In sp, so the size follows the user's font scale.
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return row;
    }
}
