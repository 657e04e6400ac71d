/*
 * Fills RecyclerView rows from the poster_list_item layout with a poster, a title and a year,
 * taken from a list of MediaItem3. Two flags fixed at construction decide which text lines show:
 * `label` controls the title, and `compactLayout` hides the year on every row. Posters load
 * through Glide from the medium URL, with a default drawable when there is none, and every bound
 * row gets a fresh click listener carrying this adapter, the item and kind 5.
 */
package app.kino.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.listeners.InfoCallback;
import app.listeners.ViewActionClickListener;
import watch.kino.R;
import watch.kino.model.MediaItem3;

/**
 * Similar items on the Info screen. A click opens the item's own Info screen
 * (ViewActionClickListener kind 5). The compact layout leaves out the year line; label shows the
 * title under each poster.
 */
public final class EpisodeAdapter3 extends RecyclerView.Adapter<EpisodeAdapter3.PosterRow> {

    public final List<MediaItem3> items;
    public final boolean compactLayout;
    public final boolean label;
    public final InfoCallback host;

    public EpisodeAdapter3(List<MediaItem3> items, boolean compactLayout, boolean label, InfoCallback host) {
        this.items = items;
        this.compactLayout = compactLayout;
        this.label = label;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PosterRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poster_list_item, parent, false);
        view.setFocusable(true);
        return new PosterRow(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterRow row, int position) {
        MediaItem3 item = items.get(position);
        // The title text is set even when hidden, so switching visibility alone would show it.
        row.title.setVisibility(label ? View.VISIBLE : View.GONE);
        row.title.setText(item.getTitle());
        // The year line is hidden in compact mode or when the year is null, so 2019 shows as
        // "2019" only when not compact.
        row.subtitle.setVisibility(compactLayout || item.getYear() == null ? View.GONE : View.VISIBLE);
        // Clearing the text for a null year keeps a recycled row from keeping the previous item's
        // year.
        row.subtitle.setText(item.getYear() == null ? "" : String.valueOf(item.getYear()));
        // A missing posters object and a missing medium URL are treated alike.
        String url = item.getPosters() != null ? item.getPosters().getMediumUrl() : null;
        if (url != null) {
            Glide.with(row.poster).load(url).into(row.poster);
        } else {
            // Clearing first cancels any load still pending for this view from an earlier bind, so
            // it cannot later replace the default poster.
            Glide.with(row.poster).clear(row.poster);
            row.poster.setImageResource(R.drawable.default_poster);
        }
        // Rebound on every bind so that a recycled row opens the item it now shows.
        row.itemView.setOnClickListener(new ViewActionClickListener(this, item, 5));
    }

    /** One poster cell. */
    public static final class PosterRow extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public final TextView title;
        public final TextView subtitle;

        public PosterRow(View view) {
            super(view);
            poster = view.findViewById(R.id.poster);
            title = view.findViewById(R.id.posterTitle);
            subtitle = view.findViewById(R.id.posterSubTitle);
        }
    }
}
