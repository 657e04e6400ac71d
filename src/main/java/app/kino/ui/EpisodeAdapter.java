/*
 * Shows a title's episodes in a list view, building each row from a Video in the model: number and
 * title, duration in minutes, best stream quality, audio and subtitle summaries, watch progress
 * and a thumbnail. HDR status is read from a SharedPreferences cache. On a miss, retrieveHdrIfNeed
 * starts a background probe of the last stream's HLS URL, tracks it in the shared disposables and
 * pending-key set, and refreshes the whole list when the probe succeeds, so the badge can appear
 * on a later bind.
 */
package app.kino.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.util.EpisodeDetailsController;
import app.util.HdrDetector;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;

import watch.kino.R;
import watch.kino.model.MediaItem3;
import watch.kino.model.Video;
import watch.kino.model.VideoStream;

public final class EpisodeAdapter extends BaseAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    public final MediaItem3 model;
    /**
     * Holds every HDR probe subscription started by this adapter, so they can be disposed
     * together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Cache keys whose probe has already been started; a second bind of the same episode gets
     * false from add and starts no new probe.
     */
    public final HashSet<String> pendingKeys = new HashSet<>();

    public EpisodeAdapter(Context context, MediaItem3 model) {
        this.context = context;
        // A null model is replaced by an empty one, so the other methods can call getVideos
        // without a null check.
        this.model = model != null ? model : new MediaItem3();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return model.getVideos().size();
    }

    @Override
    public Object getItem(int position) {
        return model.getVideos().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeHolder holder;
        View row;
        if (convertView == null) {
            row = inflater.inflate(R.layout.episode_item, parent, false);
            holder = new EpisodeHolder();
            holder.poster = row.findViewById(R.id.poster);
            holder.poster.setAspectRatio(0.56f);
            holder.progress = row.findViewById(R.id.progress);
            holder.title = row.findViewById(R.id.title);
            holder.duration = row.findViewById(R.id.durationView);
            holder.audio = row.findViewById(R.id.audioView);
            holder.hdrBadge = row.findViewById(R.id.hdrBadge);
            holder.tracks = row.findViewById(R.id.tracksView);
            holder.languages = row.findViewById(R.id.languagesView);
            holder.watched = row.findViewById(R.id.watched);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (EpisodeHolder) row.getTag();
        }

        Video video = (Video) getItem(position);
        // A reused row still shows the previous episode's image, and its load may be pending. Both
        // are cleared first, so a video without a thumbnail stays blank.
        Glide.with(context).clear(holder.poster);
        holder.poster.setImageDrawable(null);

        // A missing duration counts as 0, which blanks the duration text and keeps the progress
        // fraction from dividing by zero.
        int durationSec = video.getDuration() != null ? video.getDuration() : 0;

        if (TextUtils.isEmpty(video.getTitle())) {
            holder.title.setText(context.getString(R.string.fmt_de_episode, video.getNumber()));
        } else {
            holder.title.setText(video.getNumber() + ". " + video.getTitle());
        }

        // Whole minutes by integer division: 2700 seconds shows "45 мин.", 59 seconds shows "0
        // мин.", and 0 shows nothing.
        holder.duration.setText(durationSec > 0 ? (durationSec / 60) + " мин." : "");

        String bestQuality = EpisodeAdapter2.getBestQuality(video.getFiles());
        holder.audio.setText(bestQuality);
        // An empty quality string hides the view, so it takes no space.
        holder.audio.setVisibility(bestQuality.isEmpty() ? View.GONE : View.VISIBLE);

        // Without an id no cache key is built, so the badge stays hidden and no probe starts.
        boolean isHdr = video.getId() != null && retrieveHdrIfNeed(video.getId(), video.getFiles());

        holder.hdrBadge.setVisibility(isHdr ? View.VISIBLE : View.GONE);
        holder.tracks.setText(EpisodeDetailsController.describeTracks(context, video.getAudios()));
        holder.languages.setText(EpisodeDetailsController.formatLanguages(context, video.getSubtitles()));

        // Status 1 means fully watched; status 0 means started, with the stopped-at time in
        // seconds.
        boolean watched = video.getWatching() != null && video.getWatching().getStatus() == 1;
        boolean hasProgress = video.getWatching() != null && Integer.valueOf(0).equals(video.getWatching().getStatus());
        Integer lastPosition = hasProgress ? video.getWatching().getTime() : null;

        // Watched gives a full bar. Started gives the fraction clamped to 0..1, so 600 s of 2400 s
        // gives 0.25, or 0 when time or duration is unknown. Anything else gives -1.
        holder.progress.setProgress(watched ? 1f : (hasProgress
                ? (lastPosition != null && durationSec > 0
                        ? Math.max(0f, Math.min(1f, lastPosition / (float) durationSec))
                        : 0f)
                : -1f));
        holder.watched.setVisibility(watched ? View.VISIBLE : View.GONE);
        // Watched episodes are dimmed to 40% opacity; resetting to 1 matters because rows are
        // recycled.
        holder.poster.setAlpha(watched ? 0.4f : 1f);

        // Rounded corners of radius 20 are applied after the center crop, so they follow the
        // cropped frame.
        if (!TextUtils.isEmpty(video.getThumbnail())) {
            Glide.with(context).load(video.getThumbnail())
                    .placeholder(R.drawable.nostills)
                    .transform(new CenterCrop(), new RoundedCorners(20))
                    .into(holder.poster);
        }

        return row;
    }

    // Возвращает закэшированный признак HDR; если его нет, запускает фоновую проверку и возвращает false
    private boolean retrieveHdrIfNeed(Integer id, List<VideoStream> files) {
        // The cache key is built from the episode id and its stream files.
        final String key = HdrDetector.buildCacheKey("video_" + id, files);
        SharedPreferences prefs = context.getSharedPreferences("hdr_cache", Context.MODE_PRIVATE);
        Boolean cached;
        // contains is checked first because getBoolean's default can't tell a stored false from a
        // missing entry.
        if (prefs.contains(key)) {
            cached = prefs.getBoolean(key, false);
        } else {
            cached = null;
        }
        if (cached != null) return cached;

        String url = "";
        // Only the last stream in the list is probed, through its HLS URL; with no files or no URL
        // nothing is started.
        if (files != null && !files.isEmpty()) {
            VideoStream last = files.get(files.size() - 1);
            if (last != null && last.getUrl() != null) {
                url = last.getUrl().getHls();
            }
        }

        if (!TextUtils.isEmpty(url)) {
            if (!pendingKeys.add(key)) return false;

            // The probe runs on the io scheduler and its result arrives on the main thread, where
            // notifyDataSetChanged rebinds every row so getView consults the cache again.
            Single<Boolean> single = Single.fromCallable(new HdrProbeTask(this, key, url, 0))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            disposables.add(single.subscribe(result -> notifyDataSetChanged(), new HdrProbeErrorHandler(id, 0)));
        }
        // Until a cached answer exists, the badge stays hidden.
        return false;
    }
}
