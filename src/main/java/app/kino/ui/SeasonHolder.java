package app.kino.ui;

import android.widget.ImageView;
import android.widget.TextView;

// SeasonHolder (для serie_list_item)
public final class SeasonHolder {
    /**
     * Views of one serie_list_item row, stored as its tag.
     */
    public TextView title;
    public ImageView image;
    public TextView count;
}
