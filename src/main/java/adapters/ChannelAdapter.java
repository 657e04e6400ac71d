/*
 * Adapter for a grid of VideoSource channels that inflates poster_list_item cells and reuses
 * recycled cells through a PosterHolder kept in the view tag. Each bind sets the title, blanks the
 * subtitle, hides the badge and loads the logo with Glide. When there is no logo, the cell shows
 * the nostills drawable instead.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import app.kino.ui.PosterHolder;
import watch.kino.R;
import watch.kino.model.VideoSource;

/**
 * Cells of the TV channel grid: the channel logo and its title.
 */
public final class ChannelAdapter extends BaseAdapter {
    public final Context context;
    public final List<VideoSource> items;
    public final LayoutInflater inflater;

    public ChannelAdapter(Context context, List<VideoSource> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are list positions; TVActivity's context menu indexes the channel list with them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PosterHolder holder;
        // A fresh cell looks up its four views once and stores them in its tag. A recycled cell
        // gets them back through getTag, so findViewById runs only once per cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.poster_list_item, parent, false);
            holder = new PosterHolder();
            holder.poster = convertView.findViewById(R.id.poster);
            holder.title = convertView.findViewById(R.id.posterTitle);
            holder.subtitle = convertView.findViewById(R.id.posterSubTitle);
            holder.badge = convertView.findViewById(R.id.posterBadge);
            convertView.setTag(holder);
        } else {
            holder = (PosterHolder) convertView.getTag();
        }
        VideoSource channel = items.get(position);
        // A null title becomes an empty string, so a recycled cell never keeps the previous
        // channel's text.
        holder.title.setText(channel.getTitle() != null ? channel.getTitle() : "");
        // The subtitle and badge are reset on every bind, so a recycled cell shows no leftover
        // subtitle or badge.
        holder.subtitle.setText("");
        holder.badge.setVisibility(View.INVISIBLE);
        // A null logos object and a logo string of zero length both take the placeholder branch,
        // because TextUtils.isEmpty treats null and zero length alike.
        String logo = channel.getLogos() != null ? channel.getLogos().getSource() : null;
        if (!TextUtils.isEmpty(logo)) {
            // Glide shows the placeholder while the logo loads and ties the request to the given
            // context's lifecycle.
            Glide.with(context).load(logo).placeholder(R.drawable.nostills).into(holder.poster);
        } else {
            holder.poster.setImageResource(R.drawable.nostills);
        }
        return convertView;
    }
}
