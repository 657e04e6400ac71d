/*
 * Adapter for a list view that works in one of two modes fixed at construction: mode 0 shows
 * Folder items as uppercase titles with counts, and any other mode shows Season items with a
 * watched-episode tally. Both modes share the same list, count and id logic; only getView differs,
 * inflating a different layout and storing a different holder in each row's tag. Because the mode
 * is final, a recycled row always carries the holder type its mode expects.
 */
package app.kino.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;

import watch.kino.R;
import watch.kino.model.Folder;
import watch.kino.model.MediaItem4;
import watch.kino.model.Season;

// mode 0 — список категорий, любой другой — список сезонов
public final class ModeListAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final List items;
    public final int mode;

    public ModeListAdapter(Context context, List items, int mode) {
        this.mode = mode;
        switch (mode) {
            case 0: // КАТЕГОРИИ
                this.items = items;
                this.inflater = LayoutInflater.from(context);
                break;
            default: // СЕЗОНЫ
                this.items = items;
                this.inflater = LayoutInflater.from(context);
                break;
        }
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (mode) {
            case 0:
                return this.items.get(position);
            default:
                return this.items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        switch (mode) {
            case 0:
                return position;
            default:
                return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        SeasonHolder holder;
        switch (mode) {
            case 0: // КАТЕГОРИИ
                CategoryHolder holderMovie;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.movie_list_item, parent, false);
                    holderMovie = new CategoryHolder();
                    holderMovie.name = convertView.findViewById(R.id.name);
                    holderMovie.count = convertView.findViewById(R.id.count);
                    convertView.setTag(holderMovie);
                } else {
                    holderMovie = (CategoryHolder) convertView.getTag();
                }
                Folder folder = (Folder) this.items.get(position);
                // Titles are uppercased using the device's default locale rules.
                holderMovie.name.setText(folder.getTitle().toUpperCase(Locale.getDefault()));
                // The folder count is shown as a plain decimal number in the default locale's
                // digits.
                holderMovie.count.setText(String.format(Locale.getDefault(), "%d", folder.getCount()));
                break;
            default: // СЕЗОНЫ
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.serie_list_item, parent, false);
                    holder = new SeasonHolder();
                    holder.title = convertView.findViewById(R.id.name);
                    // The row's progress view serves as the image that marks a fully watched
                    // season.
                    holder.image = convertView.findViewById(R.id.progress);
                    holder.count = convertView.findViewById(R.id.count);
                    convertView.setTag(holder);
                } else {
                    holder = (SeasonHolder) convertView.getTag();
                }
                Season season = (Season) this.items.get(position);
                // Counts episodes whose watched flag is exactly 1; a season with 3 of 10 such
                // episodes shows "3/10", and an empty season shows "0/0".
                int watched = 0;
                for (MediaItem4 episode : season.getEpisodes()) {
                    if (episode.getWatched() == 1) {
                        watched++;
                    }
                }
                // A season without a title shows its number and the default label, for example "2.
                // СЕЗОН".
                holder.title.setText(season.getNumber() + ". "
                        + (TextUtils.isEmpty(season.getTitle()) ? "СЕЗОН" : season.getTitle()));
                imageView = holder.image;
                // INVISIBLE rather than GONE keeps the marker's space, so rows keep the same
                // layout whether or not the season is watched.
                imageView.setVisibility(season.getWatching().getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
                holder.count.setText(String.format(Locale.getDefault(), "%d/%d", watched, season.getEpisodes().size()));
                break;
        }
        return convertView;
    }
}
