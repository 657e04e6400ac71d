/*
 * Drives the episode screen for one season. It fills the header title, poster and captions, and on
 * tablet layouts it also shows the selected episode's thumbnail, airdate, audio track summary and
 * subtitle summary. selectEpisode debounces selection on focusHandler before loadSelectedItem
 * redraws the detail pane and restarts the summary auto-scroll, an AutoScroller loop that lives on
 * scrollHandler. loadStreams cancels the call held in pendingLoad before it queues a new
 * EpisodeFetchTask on the shared executor. When progressRepo is set, it supplies the episode
 * counts, missing episodes, images and airdates.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.kino.ui.EpisodeAdapter2;
import app.listeners.SelectionListener;
import app.network.CancelableCall;
import app.network.EpisodeFetchTask;
import app.network.TvmazeClient;
import watch.kino.R;
import watch.kino.activity.EpisodeActivity;
import watch.kino.model.EpisodeList;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.Season;
import watch.kino.model.StreamTrack;
import watch.kino.model.StringPair;
import watch.kino.model.Subtitle;
import watch.kino.utility.PixabayImageView;

public final class EpisodeDetailsController {

    public final EpisodeActivity activity;

    public final MediaItem3 media;

    public final Season season;

    public final EpisodeAdapter2 adapter;

    public final AbsListView listView;

    /**
     * When false, the constructor stops after the shared header binding, and loadSelectedItem does
     * nothing.
     */
    public final boolean tabletLayout;
    /**
     * When null, the title shows only the loaded count, and no per-episode image or airdate is
     * looked up.
     */
    public EpisodeList progressRepo;
    /**
     * Starts at 0, so the loadSelectedItem call in the constructor shows the first adapter item.
     */
    public int selectedIndex;
    public boolean flag;
    /**
     * Holds the delayed loadSelectedItem; each selectEpisode clears it, so only the last selection
     * is loaded.
     */
    public final Handler focusHandler = new Handler();
    /**
     * Carries the AutoScroller loop, which reposts itself here until the handler is cleared.
     */
    public final Handler scrollHandler = new Handler();
    public boolean autoScrollPaused;
    /**
     * The most recent stream request; the next loadStreams marks it canceled and cancels its
     * OkHttp call.
     */
    public CancelableCall pendingLoad = null;

    public EpisodeDetailsController(
            EpisodeActivity activity,
            MediaItem3 media,
            Season season,
            AbsListView listView,
            EpisodeAdapter2 adapter,
            boolean tabletLayout) {
        this.activity = activity;
        this.media = media;
        this.season = season;
        this.adapter = adapter;
        this.listView = listView;
        this.tabletLayout = tabletLayout;
        // Runs before progressRepo can be set, so the first title always uses the loaded-count
        // form.
        this.updateTitle();

        if (tabletLayout) {
            this.activity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        bindEpisodeInfo(this.activity, media);

        if (!tabletLayout) {
            return;
        }

        // Only the tablet layout has a thumbnail pane; the 9/16 ratio sets its shape before the
        // first image loads.
        PixabayImageView thumb = this.activity.findViewById(R.id.episode_thumbnail);
        thumb.setAspectRatio(9f / 16f);
        listView.setOnItemSelectedListener(
                new SelectionListener(this, 4));
        loadSelectedItem();
    }

    /**
     * Builds one numbered line per non-null track, with the language name in Russian, then type,
     * author and codec. For example, lang "eng", type "Dub" and codec "aac" give "1. <Russian name
     * of English> — Dub · aac".
     */
    public static String describeTracks(Context ctx, List<StreamTrack> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return ctx.getString(R.string.episode_details_no_tracks);
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (StreamTrack t : tracks) {
            if (t == null) continue;
            if (sb.length() > 0) sb.append('\n');
            // The counter advances only for non-null tracks, so skipped entries leave no gaps. If
            // every entry is null, the result is an empty string, not the no-tracks text.
            sb.append(++i).append(". ");
            String lang = t.getLanguage();
            if (lang == null) lang = "";
            // Normalize ISO 639-2/B codes to 639-1 for java.util.Locale
            switch (lang) {
                case "eng": lang = "en"; break;
                case "rus": lang = "ru"; break;
                case "ukr": lang = "uk"; break;
            }
            // An empty code gives no label, and then the dash before the type is left out as well.
            String langLabel = lang.isEmpty() ? "" : new Locale(lang).getDisplayLanguage(new Locale("ru"));
            sb.append(langLabel);
            if (t.getType() != null && !TextUtils.isEmpty(t.getType().getTitle())) {
                if (!langLabel.isEmpty()) sb.append(" — ");
                sb.append(t.getType().getTitle());
            }
            if (t.getAuthor() != null && !TextUtils.isEmpty(t.getAuthor().getTitle())) {
                sb.append(" (").append(t.getAuthor().getTitle()).append(')');
            }
            if (!TextUtils.isEmpty(t.getCodec())) {
                sb.append(" · ").append(t.getCodec());
            }
        }
        return sb.toString();
    }

    /**
     * Static, so it needs only an activity with these view ids; the constructor uses it for both
     * layouts.
     */
    public static void bindEpisodeInfo(AppCompatActivity activity, MediaItem3 media) {
        StringPair parts = PlaybackUtils.splitTitleParts(media);

        TextView line1 = activity.findViewById(R.id.media_title);
        line1.setText(parts.first);
        TextView line2 = activity.findViewById(R.id.media_subtitle);
        line2.setText(parts.second);
        // The second line is hidden when it is empty or repeats the first line.
        line2.setVisibility(
                TextUtils.isEmpty(parts.second) || parts.second.equals(parts.first)
                        ? View.GONE : View.VISIBLE);

        // The poster is loaded only when a posters object exists; otherwise the view keeps
        // whatever it showed before.
        if (media.getPosters() != null) {
            ImageView poster = activity.findViewById(R.id.episode_poster);
            RequestManager glide = Glide.with(activity.getApplicationContext());
            String url = media.getPosters().getUrl();
            // An empty URL becomes null, so Glide gets no model instead of an empty string.
            if (TextUtils.isEmpty(url)) {
                url = null;
            } else if ("yes".equals(PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .getString("proxy_images", "no"))) {
                // With the "proxy_images" preference set to "yes", the poster host is swapped for
                // the mobile base URL.
                url = PlaybackUtils.replaceHost(url, PlaybackUtils.getMobileBaseUrl());
            }
            glide.load(url).into(poster);
        }
    }

    public void loadStreams() {
        CancelableCall pending = pendingLoad;
        if (pending != null) {
            // Locks the previous call so that setting canceled and reading its OkHttp handle
            // happen as one step.
            synchronized (pending) {
                pending.canceled = true;
                okhttp3.Call handle = pending.call;
                if (handle != null) {
                    handle.cancel();
                }
            }
        }
        androidx.media3.datasource.a callback = new androidx.media3.datasource.a(this, 20);
        okhttp3.OkHttpClient apiClient = TvmazeClient.client;
        CancelableCall call = new CancelableCall();
        MediaItem3 item = this.media;
        // Missing ids become 0, which the key below treats as absent.
        int imdbId = item.getImdb() == null ? 0 : item.getImdb();
        int kpId = item.getKinopoiskId() == null ? 0 : item.getKinopoiskId();
        String t = item.getTitle() == null ? "" : item.getTitle();
        // The limit -1 keeps trailing empty parts, so the slug is whatever follows the last slash.
        // "Title A / Title B" gives "Title B", and a title ending in "/" gives an empty slug.
        String[] titleParts = t.split("/", -1);
        String slug = titleParts[titleParts.length - 1].trim();
        // The IMDb id wins when it is positive. Id 12345 gives "imdb:12345"; with no ids, the key
        // is "Title B:0".
        String identityKey = imdbId > 0 ? "imdb:" + imdbId : slug + ":" + kpId;
        EpisodeFetchTask task = new EpisodeFetchTask(identityKey, call, imdbId, slug, kpId, callback);
        TvmazeClient.executor.execute(task);
        // Stored after queueing, so the next loadStreams can cancel this request.
        this.pendingLoad = call;
    }

    public void selectEpisode(int index) {
        // Out-of-range indexes are ignored and leave the current selection and pane unchanged.
        if (index < 0 || index >= adapter.items.size()) {
            return;
        }
        this.selectedIndex = index;
        this.listView.setItemChecked(index, true);
        // Drops any earlier pending load, so fast focus moves load only the item that keeps focus
        // for 120 ms.
        this.focusHandler.removeCallbacksAndMessages(null);
        this.focusHandler.postDelayed(this::loadSelectedItem, 120L);
    }

    public void updateTitle() {
        TextView tv = this.activity.findViewById(R.id.episode_title);
        Integer number = this.season.getNumber();
        int loaded = this.season.getEpisodes().size();
        // The repo count can only raise the total. With 8 loaded and 10 known, actual is 10, and
        // the gap triggers the next-episode lookup below.
        int actual = this.progressRepo != null ? Math.max(loaded, this.progressRepo.countEpisodes(number)) : loaded;
        String base = this.progressRepo == null
                ? this.activity.getString(R.string.title_episodes, number, loaded)
                : this.activity.getString(R.string.title_episodes_loaded, number, loaded, actual);
        if (this.progressRepo != null && loaded < actual) {
            // Numbers of the loaded episodes; the repo returns the ones it knows that are not in
            // this set.
            HashSet<Integer> seen = new HashSet<>();
            for (MediaItem4 episode : this.season.getEpisodes()) {
                seen.add(episode.getNumber());
            }
            List<EpisodeList.Episode> missing = this.progressRepo.getMissingEpisodes(this.season.getNumber(), seen);
            if (!missing.isEmpty()) {
                // The first missing episode is taken as the next one to air.
                EpisodeList.Episode next = missing.get(0);
                String airdate = next.formatAirdate();
                if (!airdate.isEmpty()) {
                    // daysUntil may return null, and then no wait text is added.
                    Integer days = next.daysUntil(System.currentTimeMillis());
                    String wait = "";
                    if (days != null && days == 0) {
                        wait = this.activity.getString(R.string.episode_wait_today);
                    } else if (days != null && days > 0) {
                        // Russian plural forms: 1 / 2–4 / other, with 11–14 always "other"
                        int mod100 = days % 100;
                        // Traced: 21 gives mod100 21 and mod10 1, so the "one" form; 23 gives
                        // "few"; 12 falls in 11–14, so "many"; 25 also gives "many".
                        int mod10 = days % 10;
                        int form = R.string.episode_wait_many;
                        if (mod100 < 11 || mod100 > 14) {
                            if (mod10 == 1) {
                                form = R.string.episode_wait_one;
                            } else if (mod10 >= 2 && mod10 <= 4) {
                                form = R.string.episode_wait_few;
                            }
                        }
                        wait = this.activity.getString(form, days);
                    }
                    // Uses the first five characters of the formatted airdate, so a non-empty
                    // airdate needs at least five.
                    base = base + this.activity.getString(R.string.title_episodes_next, airdate.substring(0, 5), wait);
                }
            }
        }
        tv.setText(base);
    }

    public void loadSelectedItem() {
        // The detail pane exists only on tablets.
        if (!tabletLayout) return;
        if (selectedIndex >= adapter.items.size()) return;
        MediaItem4 item = (MediaItem4) adapter.getItem(selectedIndex);
        // No repo or no episode number leaves progressEpisode null, so no repo image and no
        // airdate.
        EpisodeList.Episode progressEpisode = (progressRepo == null || item.getNumber() == null)
                ? null
                : progressRepo.findEpisode(season.getNumber(), item.getNumber());

        PixabayImageView poster = activity.findViewById(R.id.episode_thumbnail);
        String progressUrl = progressEpisode == null ? null : progressEpisode.imageUrl;
        String thumbUrl = item.getThumbnail();
        boolean proxy = PlaybackUtils.isImageProxyEnabled(activity);
        // The mobile base is passed only when proxying is on; otherwise the candidates get null.
        String mobileBase = PlaybackUtils.isImageProxyEnabled(activity)
                ? PlaybackUtils.getMobileBaseUrl()
                : null;
        List<String> chain = PlaybackUtils.buildUrlCandidates(progressUrl, thumbUrl, mobileBase, proxy);
        // Built from the last candidate backwards so each request falls back to the next URL
        RequestBuilder lastBuilder = null;
        // Traced for candidates [A, B]: i=1 builds B, then i=0 builds A with error(B). A failure
        // on A tries B, then the fixed icon. Each request also shows a blurred, down-scaled copy
        // of the same URL as its thumbnail.
        for (int i = chain.size() - 1; i >= 0; --i) {
            RequestBuilder current = Glide.with(activity)
                    .load(chain.get(i));
            // The blurred copy is loaded with the application context, not the activity.
            RequestBuilder fallbackLoader = (RequestBuilder) Glide.with(activity.getApplicationContext())
                    .load(chain.get(i))
                    .transform(new BlurTransformation());
            RequestBuilder combined = (RequestBuilder) current
                    .thumbnail(fallbackLoader)
                    .error(R.drawable.ic_alternate_email);
            lastBuilder = lastBuilder == null ? combined : combined.error(lastBuilder);
        }
        if (lastBuilder != null) {
            lastBuilder.into(poster);
        } else {
            poster.setImageResource(R.drawable.ic_alternate_email);
        }
        // Placeholder items are drawn at 5% opacity.
        poster.setAlpha(item.isPlaceholder() ? 0.05f : 1.0f);

        TextView airdate = activity.findViewById(R.id.episode_airdate);
        String rawAirdate = progressEpisode == null ? "" : progressEpisode.formatAirdate();
        // The airdate is shown only for placeholder items with a known date.
        if (item.isPlaceholder() && !rawAirdate.isEmpty()) {
            airdate.setText(activity.getString(R.string.episode_airdate, rawAirdate));
            airdate.setVisibility(View.VISIBLE);
        } else {
            airdate.setVisibility(View.GONE);
        }

        TextView tracksDesc = activity.findViewById(R.id.tracks_description);
        tracksDesc.setText(describeTracks(activity, item.getAudios()));

        TextView subsDesc = activity.findViewById(R.id.subtitle_description);
        subsDesc.setText(formatLanguages(activity, item.getSubtitles()));

        // Restarts the summary scroll from the top, because the description text has changed.
        startAutoScroll();
    }

    public void startAutoScroll() {
        // Cleared before the paused check, so a paused state also stops any running loop.
        scrollHandler.removeCallbacksAndMessages(null);
        if (autoScrollPaused) return;
        View sv = activity.findViewById(R.id.summary_scroll_view);
        // Layouts without a ScrollView under this id get no auto-scroll.
        if (!(sv instanceof ScrollView)) return;
        ScrollView scrollView = (ScrollView) sv;
        // AutoScroller measures child 0, so an empty ScrollView is skipped.
        if (scrollView.getChildCount() == 0) return;
        scrollView.scrollTo(0, 0);
        AutoScroller runnable = new AutoScroller(this, scrollView);
        // The first move comes after 3 seconds; after that, AutoScroller flips direction every 4
        // seconds.
        scrollHandler.postDelayed(runnable, 3000L);
    }

    public void setAutoScrollPaused(boolean paused) {
        // Stored even on phone layouts, so a later startAutoScroll respects it.
        autoScrollPaused = paused;
        if (!tabletLayout) return;
        View sv = activity.findViewById(R.id.summary_scroll_view);
        // Pausing hides the summary entirely; resuming shows it and starts a new loop.
        sv.setVisibility(paused ? View.GONE : View.VISIBLE);
        scrollHandler.removeCallbacksAndMessages(null);
        if (!paused) {
            startAutoScroll();
        }
    }

    /**
     * Joins the Russian names of the subtitle languages with ", ". For example, "eng" and "rus"
     * give two names. Null and empty languages are dropped, and if nothing is left the
     * no-subtitles text is returned.
     */
    public static String formatLanguages(Context ctx, List<Subtitle> subtitles) {
        if (subtitles == null || subtitles.isEmpty()) {
            return ctx.getString(R.string.no_subtitles);
        }
        StringBuilder sb = new StringBuilder();
        for (Subtitle s : subtitles) {
            if (s == null) continue;
            String lang = s.getLang();
            if (lang == null) lang = "";
            // Normalize ISO 639-2/B codes to 639-1 for java.util.Locale
            switch (lang) {
                case "eng": lang = "en"; break;
                case "rus": lang = "ru"; break;
                case "ukr": lang = "uk"; break;
            }
            // Unlike describeTracks, an entry with no language adds nothing at all.
            if (lang.isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(new Locale(lang).getDisplayLanguage(new Locale("ru")));
        }
        return sb.length() > 0 ? sb.toString() : ctx.getString(R.string.no_subtitles);
    }
}
