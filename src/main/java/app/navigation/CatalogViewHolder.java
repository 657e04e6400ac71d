/*
 * Plain holder over the poster cell view that the poster adapter inflates; it adds no fields of
 * its own.
 */
package app.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one catalog grid cell.
 */
public final class CatalogViewHolder extends RecyclerView.ViewHolder {

    public CatalogViewHolder(View itemView) {
        super(itemView);
    }
}
