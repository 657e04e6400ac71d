/*
 * Holds a category row's name and count views for ModeListAdapter's row reuse.
 */
package app.kino.ui;

import android.widget.TextView;

// CategoryHolder (для movie_list_item)
public final class CategoryHolder {
    public TextView name;
    public TextView count;
}
