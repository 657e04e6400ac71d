/*
 * An ItemDecoration that pads the RecyclerView once in its constructor and then gives each cell
 * half-gap insets, so two neighbouring cells add up to one full gap.
 */
package navigation;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the cells of a grid: each cell gives half the gap on every side, and the grid
 * pads its edges by the other half.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final RecyclerView grid;
    public final int gapPx;

    public GridSpacingDecoration(RecyclerView grid, int gapPx) {
        this.grid = grid;
        this.gapPx = gapPx;
        int half = gapPx / 2;
        // Adds to the padding already present, so every construction on the same grid widens it by
        // another half gap.
        grid.setPadding(grid.getPaddingLeft() + half, grid.getPaddingTop() + half,
                grid.getPaddingRight() + half, grid.getPaddingBottom() + half);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int half = gapPx / 2;
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            // Without a GridLayoutManager every side gets the rounded-down half; for gapPx 5 each
            // side is 2, so cells end up 4 apart.
            outRect.set(half, half, half, half);
            return;
        }
        // The far sides take gapPx - half so an odd gap is not lost: for gapPx 5, half is 2 and
        // right and bottom get 3, giving 5 between cells.
        outRect.set(half, half, gapPx - half, gapPx - half);
    }
}
