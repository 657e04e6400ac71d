/*
 * Binds MediaInfo items to poster tiles in a list view: title, a current/total subtitle and a
 * rounded poster image loaded through Glide. The proxy preference and base URL are read once in
 * the constructor. When proxying is on, the poster's host is swapped for that base URL, and the
 * direct URL is loaded instead if the proxied load fails.
 */
package app.kino.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

import app.util.PlaybackUtils;
import watch.kino.R;
import watch.kino.model.MediaInfo;

public final class PosterAdapter extends BaseAdapter {
    public final List items;
    public final Context context;
    public final LayoutInflater inflater;
    public final boolean proxyImages;
    public final String baseUrl;

    public PosterAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Read once here, so a changed "proxy_images" setting only applies to adapters created
        // afterwards; any value other than "yes" turns proxying off.
        this.proxyImages = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("proxy_images", "no").equals("yes");
        this.baseUrl = PlaybackUtils.getMobileBaseUrl();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PosterHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.poster_list_item, parent, false);
            holder = new PosterHolder();
            holder.poster = convertView.findViewById(R.id.poster);
            holder.title = convertView.findViewById(R.id.posterTitle);
            holder.subtitle = convertView.findViewById(R.id.posterSubTitle);
            holder.badge = convertView.findViewById(R.id.posterBadge);
            convertView.setTag(holder);
        } else {
            holder = (PosterHolder) convertView.getTag();
        }

        MediaInfo info = (MediaInfo) this.items.get(position);

        // When the inflated layout has no poster view, only the title is cleared; the subtitle and
        // badge keep whatever a recycled row showed before.
        if (holder.poster != null) {
            String title = info.getTitle() != null ? info.getTitle() : "";
            // The progress subtitle appears only when a current value exists; for example, current
            // 3 and total 12 give "3/12".
            String subtitle = info.getCurrent() != null ? (info.getCurrent() + "/" + info.getTotal()) : "";
            holder.title.setText(title);
            holder.subtitle.setText(subtitle);
            holder.badge.setVisibility(View.INVISIBLE);

            if (info.getPoster() != null && !TextUtils.isEmpty(info.getPoster().getUrl())) {
                String posterUrl = info.getPoster().getUrl();
                String requestUrl = proxyImages ? PlaybackUtils.replaceHost(posterUrl, baseUrl) : posterUrl;

                // Request for the unmodified URL, used as the error fallback; without proxying,
                // both requests point at the same URL.
                RequestBuilder<Drawable> thumbnailRequest = Glide
                        .with(context)
                        .load(posterUrl)
                        .placeholder(R.drawable.nostills)
                        .dontAnimate()
                        .transform(new CenterCrop(), new RoundedCorners(20));

                Glide.with(context)
                        .load(requestUrl)
                        .placeholder(R.drawable.nostills)
                        .dontAnimate()
                        .transform(new CenterCrop(), new RoundedCorners(20))
                        .error(thumbnailRequest)
                        .into(holder.poster);
            } else {
                // With no poster, any pending load on this recycled view is cancelled before the
                // placeholder is shown, so an old image can't land later.
                Glide.with(context).clear(holder.poster);
                holder.poster.setImageResource(R.drawable.nostills);
            }
        } else {
            holder.title.setText("");
        }

        return convertView;
    }
}
