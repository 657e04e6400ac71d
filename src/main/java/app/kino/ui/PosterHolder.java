/*
 * Holds a poster tile's views for PosterAdapter's row reuse.
 */
package app.kino.ui;

import android.widget.ImageView;
import android.widget.TextView;

// PosterHolder (для poster_list_item)
public final class PosterHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView poster;
    public TextView badge;
}
