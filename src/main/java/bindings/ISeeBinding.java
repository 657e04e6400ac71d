/*
 * Immutable bundle of nine view references, passed in through the constructor and exposed as
 * public final fields, so callers keep one object instead of repeating view lookups. getRoot
 * returns the same CoordinatorLayout as the root field. The constructor performs no checks, so a
 * field is null whenever the caller passed null for it.
 */
package bindings;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import watch.kino.utility.PosterBackdropView;

/**
 * Views of activity_isee, looked up once by ISeeActivity.
 */
public final class ISeeBinding {
    public final CoordinatorLayout root;
    public final AVLoadingIndicatorView loadingIndicator;
    public final PosterBackdropView posterView;
    public final LinearLayout contentLayout;
    public final GridView gridView;
    public final TextView statusText;
    public final SwipeRefreshLayout swipeLayout;
    public final Toolbar toolbar;
    public final Spinner spinner;

    public ISeeBinding(CoordinatorLayout root, AVLoadingIndicatorView loadingIndicator, PosterBackdropView posterView,
                       LinearLayout contentLayout, GridView gridView, TextView statusText,
                       SwipeRefreshLayout swipeLayout, Toolbar toolbar, Spinner spinner) {
        this.root = root;
        this.loadingIndicator = loadingIndicator;
        this.posterView = posterView;
        this.contentLayout = contentLayout;
        this.gridView = gridView;
        this.statusText = statusText;
        this.swipeLayout = swipeLayout;
        this.toolbar = toolbar;
        this.spinner = spinner;
    }

    /**
     * Returns the stored root; nothing is inflated or looked up here.
     */
    public CoordinatorLayout getRoot() {
        return root;
    }
}
