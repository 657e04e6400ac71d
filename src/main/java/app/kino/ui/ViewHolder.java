/*
 * Holds one poster card's child views so binding skips repeated lookups. bound is true after
 * bindItem fills the card and false while getView blanks it during scrolling.
 */
package app.kino.ui;

import android.widget.RelativeLayout;
import android.widget.TextView;

import watch.kino.utility.PixabayImageView;

public final class ViewHolder {

    public RelativeLayout container;
    public boolean bound;
    public TextView details;
    public TextView title;
    public TextView badge;
    public PixabayImageView poster;
}
