/*
 * RecyclerView holder that finds its title text and image views once, when it is created, so
 * binding code can set them directly.
 */
package app.kino.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import watch.kino.R;

public final class ImageTextHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView image;

    public ImageTextHolder(View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.movieTitle);
        this.image = itemView.findViewById(R.id.movieList);
    }
}
