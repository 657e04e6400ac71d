/*
 * Supplies the rows of an episode list. The constructor copies the given data into items, and
 * getView inflates or reuses a row, finds the matching progress entry by showId and episode
 * number, and fills in quality, number, title, duration, watch state and air date. The progress
 * and expanded fields are not assigned in this class, but every bind reads them, so a change only
 * shows once the list is redrawn. On phones it also lays out the progress view, the audio and
 * subtitle lines and a thumbnail loaded through a chain of Glide fallbacks. TV uses a different
 * layout and skips those parts.
 */
package app.kino.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import app.util.EpisodeDetailsController;
import app.util.PlaybackUtils;
import watch.kino.R;
import watch.kino.activity.EpisodeActivity;
import watch.kino.model.EpisodeList;
import watch.kino.model.MediaItem4;
import watch.kino.model.VideoStream;
import watch.kino.utility.WatchProgressView;

public final class EpisodeAdapter2 extends BaseAdapter {

    /**
     * The list as passed in. items starts as a copy of it, so later changes to items leave source
     * as it was.
     */
    public final List source;
    public final LayoutInflater inflater;
    /**
     * Progress lookup for episodes. While it is null, no episode is matched, titles fall back to
     * the item title or the unknown label, and no air date is shown.
     */
    public EpisodeList progress;
    public final int showId;
    /**
     * When true, phone rows centre the progress view vertically, add end padding and hide the
     * status icon.
     */
    public boolean expanded;
    /**
     * The rows actually shown. getCount, getItem and getView all read this list, not source.
     */
    public List items;
    /** The season number progress entries are looked up by (the same as showId). */
    public final int seasonIndex;
    /** The episode whose progress entry a new progress list stores in currentEpisode. */
    public int episodeIndex;
    public EpisodeList.Episode currentEpisode;

    public EpisodeAdapter2(EpisodeActivity context, List data, int showId) {
        source = data;
        inflater = LayoutInflater.from(context);
        this.showId = showId;
        this.seasonIndex = showId;
        items = new ArrayList<>(source);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Picks the stream with the greatest non-null height and returns its quality label. A height
     * of 2160 or more, or the label "2160p", becomes "4K". Because the comparison is strict, a tie
     * keeps the first stream. For example, streams (720, "720p") and (1080, "") give current 1080
     * and quality "", so the result is "1080p". A null, empty or heightless list returns "", and
     * the caller then hides the badge.
     */
    public static String getBestQuality(List<VideoStream> files) {

        String quality = "";
        int current = 0;

        if (files != null) {
            for (VideoStream item : files) {
                if (item != null && item.getHeight() != null && item.getHeight() > current) {
                    current = item.getHeight();
                    quality = item.getQuality();
                }
            }
        }

        if (current >= 2160 || "2160p".equals(quality)) {
            return "4K";
        }

        if (!TextUtils.isEmpty(quality)) {
            return quality;
        }

        return current > 0 ? current + "p" : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Picks the row layout and whether the phone-only parts run. A reused convertView is
        // assumed to come from the same layout.
        boolean isTv = AppUtils.isTelevision(parent.getContext());

        View view;
        // check if we given a layout to work with
        if (convertView == null) {
            // no view found to re use, create a new one from scratch
            view = inflater.inflate(isTv ? R.layout.epinfo_watch : R.layout.epinfo, parent, false);
        } else {
            // view must always exists on a list when scrolling
            view = convertView;
        }

        final MediaItem4 item = (MediaItem4) items.get(position);
        // Null when there is no progress list or the item has no number. Every later use of
        // episode checks for that.
        EpisodeList.Episode episode = progress == null || item.getNumber() == null ? null : progress.findEpisode(showId, item.getNumber());

        if (!isTv) {
            WatchProgressView progress = view.findViewById(R.id.watchProgress);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progress.getLayoutParams();
            lp.gravity = Gravity.END | (expanded ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
            progress.setLayoutParams(lp);

            // The 28dp end padding is converted to pixels, e.g. 56 at density 2.0. The padding is
            // 0 when the row is not expanded.
            view.findViewById(R.id.rightContainer).setPaddingRelative(0, 0, expanded ? Math.round(28 * view.getResources().getDisplayMetrics().density) : 0, 0);
            view.findViewById(R.id.statusIcon).setVisibility(expanded || item.isPlaceholder() ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.audios)).setText(EpisodeDetailsController.describeTracks(view.getContext(), item.getAudios()));
            ((TextView) view.findViewById(R.id.subs)).setText(EpisodeDetailsController.formatLanguages(view.getContext(), item.getSubtitles()));
            ImageView poster = view.findViewById(R.id.poster);
            poster.setAlpha(item.isPlaceholder() ? .25f : 1.0f);
            view.findViewById(R.id.watched).setVisibility(item.isPlaceholder() ? View.GONE : View.VISIBLE);

            Context context = view.getContext();
            String imageUrl = episode != null ? episode.imageUrl : null;
            String pixabay = item.getThumbnail();
            boolean proxyEpisodeImages = PlaybackUtils.isImageProxyEnabled(context);
            String mediaBaseUrl = PlaybackUtils.isImageProxyEnabled(context) ? PlaybackUtils.getMobileBaseUrl() : null;

            ArrayList<String> candidates = PlaybackUtils.buildUrlCandidates(imageUrl, pixabay, mediaBaseUrl, proxyEpisodeImages);

            // Chain candidates so that each one falls back to the next
            RequestBuilder<Drawable> request = null;
            // Builds the chain from the last candidate back, so each earlier request gets the
            // chain built so far as its error fallback. With candidates A, B and C the result
            // loads A, falls back to B, then to C. An empty list leaves request null.
            for (int i = candidates.size() - 1; i >= 0; i--) {
                RequestBuilder<Drawable> candidate = Glide.with(context)
                        .load(candidates.get(i))
                        .centerCrop()
                        .placeholder(R.drawable.ic_glide_misc_file_thumbnail)
                        .error(R.drawable.ic_glide_misc_file_thumbnail);
                request = request == null ? candidate : candidate.error(request);
            }
            if (request == null) {
                // Clearing the poster cancels any load still running for a recycled row, so its
                // old image cannot land here.
                Glide.with(context).clear(poster);
                poster.setImageDrawable(null);
            } else {
                request.into(poster);
            }
        }

        TextView hd = view.findViewById(R.id.hd);
        String quality = getBestQuality(item.getFiles());
        hd.setText(quality);
        hd.setVisibility(quality.isEmpty() ? View.GONE : View.VISIBLE);

        String position_num = String.valueOf(item.getNumber());
        ((TextView) view.findViewById(R.id.position)).setText(position_num);
        // The item's own title wins. Next comes a non-empty name from the progress entry, and last
        // the unknown label.
        String episodeTitle = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : episode != null && !episode.name.isEmpty() ? episode.name : view.getContext().getString(R.string.unknown_item);
        ((TextView) view.findViewById(R.id.title)).setText(episodeTitle);

        int duration = item.getDuration() == null ? 0 : item.getDuration();
        // Splits the duration by 60 with the remainder zero-padded, e.g. 125 gives "2:05". A zero
        // or missing duration gives an empty string.
        String durationText = duration > 0 ? String.format(Locale.getDefault(), "%d:%02d", duration / 60, duration % 60) : "";
        ((TextView) view.findViewById(R.id.duration)).setText(durationText);

        // Status 1 counts as watched and 0 as in progress. Any other or missing status is treated
        // as untouched.
        boolean isWatched = item.getWatching() != null && Integer.valueOf(1).equals(item.getWatching().getStatus());
        boolean isWatching = item.getWatching() != null && Integer.valueOf(0).equals(item.getWatching().getStatus());

        // -1 for placeholder or untouched items; 1 when watched; otherwise time over duration clamped
        // to 0..1, e.g. 30 of 120 gives 0.25. A missing time or duration gives 0.
        float progressRatio;
        if (item.isPlaceholder()) {
            progressRatio = -1.0f;
        } else if (isWatched) {
            progressRatio = 1.0f;
        } else if (isWatching) {
            Integer time = item.getWatching().getTime();
            progressRatio = time == null || duration <= 0 ? 0.0f : Math.max(0.0f, Math.min(1.0f, time / (float) duration));
        } else {
            progressRatio = -1.0f;
        }
        WatchProgressView watchProgress = view.findViewById(R.id.watchProgress);
        watchProgress.setProgress(progressRatio);
        watchProgress.setContentDescription(item.isPlaceholder() ? view.getContext().getString(R.string.loaded) : isWatched ? view.getContext().getString(R.string.watched) : isWatching ? view.getContext().getString(R.string.mark_unwatched) : view.getContext().getString(R.string.mark_watched));

        // TV fades the whole row for placeholder items; phones use the background and title alpha
        // instead.
        view.setAlpha(isTv && item.isPlaceholder() ? 0.6f : 1.0f);
        if (!isTv) {
            view.setBackgroundResource(item.isPlaceholder() ? R.drawable.button_dark : R.drawable.button_black);
            ((TextView) view.findViewById(R.id.title)).setAlpha(item.isPlaceholder() ? 0.6f : 1.0f);
        }

        // Empty when no episode matched, which hides the line below unless the item is a placeholder.
        String airdate = episode != null ? episode.formatAirdate() : "";

        TextView loadedText = view.findViewById(R.id.length);
        if (!isTv) {
            // Placeholder rows get white bold text here; other rows get the lighter regular style.
            loadedText.setTextColor(Color.parseColor(item.isPlaceholder() ? "#FFFFFF" : "#C9DBDE"));
            loadedText.setTypeface(null, item.isPlaceholder() ? Typeface.BOLD : Typeface.NORMAL);
        }

        // On phones a placeholder item always shows the label, with the date when one is known.
        if (!isTv && item.isPlaceholder()) {
            loadedText.setText(airdate.isEmpty() ? view.getContext().getString(R.string.loaded) : view.getContext().getString(R.string.loaded_with_date, airdate));
            loadedText.setVisibility(View.VISIBLE);
        } else {
            loadedText.setText(airdate);
            loadedText.setVisibility(airdate.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return view;
    }

}
