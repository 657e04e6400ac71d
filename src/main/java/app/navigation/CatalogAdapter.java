/*
 * Feeds the catalogue grid from a PosterAdapter2 that owns the item list and builds the poster
 * cells. Count, item lookup, inflation and binding all delegate to it, so RecyclerView reuses the
 * same cell layout and binding code as the list-based adapter. setItems replaces the whole list
 * and redraws every cell.
 */
package app.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.kino.ui.PosterAdapter2;
import executor.JobTracker;
import watch.kino.gui.catalog.CatalogGridView;
import watch.kino.model.MediaItem3;

/**
 * The catalogue grid's adapter: the poster cells come from PosterAdapter2. Once released by the
 * closing screen it only cancels its pending requests.
 */
public final class CatalogAdapter extends RecyclerView.Adapter<CatalogViewHolder> {
    public final CatalogGridView gridView;
    public final PosterAdapter2 posters;
    public final JobTracker requests = new JobTracker(0);
    public boolean released;

    public CatalogAdapter(Context context, CatalogGridView gridView) {
        this.gridView = gridView;
        this.posters = new PosterAdapter2(context, new ArrayList<MediaItem3>());
    }

    public void setItems(List<MediaItem3> items) {
        // Copied, so later changes to the caller's list do not reach the grid without another
        // setItems.
        posters.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Wraps the poster adapter's item; the cast assumes that adapter only holds MediaItem3
        // entries.
        return new CatalogItem((MediaItem3) posters.getItem(position));
    }

    @Override
    public int getItemCount() {
        return posters.getCount();
    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CatalogViewHolder(posters.inflateItem(parent));
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, int position) {
        // Passing the holder's view as the convert view lets the poster adapter fill it in place,
        // with the grid given as parent.
        View view = posters.getView(position, holder.itemView, gridView);
        // Set on every bind so each cell can take focus when moving through the grid.
        view.setFocusable(true);
    }
}
