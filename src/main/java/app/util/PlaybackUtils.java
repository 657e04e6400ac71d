/*
 * Static helpers behind media playback: launching a player, handling what it returns, and
 * reporting watch progress and watched status through the `App.getApiService()` calls.
 * `loadAndPlay` asks for item details and passes them to `ItemDetailsCallback` with a session id
 * from the shared `PLAY_REQUESTS` state. `startPlayer` launches the internal or an external player
 * with request code 32769, and `onPlayerResult` recognizes that code and turns the returned extras
 * into a local position or finished mark plus a server update. The remaining methods read URLs,
 * stream files, track labels and titles from the `MediaItem3` model, read preferences, write files
 * atomically and add focus or highlight effects to views. The only mutable static state is
 * `ratingShown` and `PLAY_REQUESTS`.
 */
package app.util;

import timber.log.Timber;

import app.listeners.WatchToggleCallback;
import app.listeners.SearchResultCallback;

import cache.CacheLookupResult;

import app.network.ClockSync;

import app.intent.IntentExtras;

import handlers.StatusCallback;

import app.callbacks.BooleanCallback;
import app.refresh.RefreshCallback;




import retrofit2.Call;

import app.tv.WatchNextHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.HttpUrl;

import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.PlayerActivity;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.PlayerSettings;
import watch.kino.model.ShowState;
import watch.kino.model.Season;
import watch.kino.model.StreamTrack;
import watch.kino.model.StringPair;
import watch.kino.model.Video;
import watch.kino.model.VideoStream;
import watch.kino.model.WatchProgress;
import watch.kino.model.WatchStatusResponse;
import watch.kino.utility.UrlConfig;

public abstract class PlaybackUtils
{
    /**
     * Set by `showTimeLeftToast` just before it shows its dialog, so later calls return early
     * while this stays true; volatile so a write on one thread is seen by reads on others.
     */
    public static volatile boolean ratingShown=false;

    public static final int[] offsetTable1 = { 0x39, 0x29, 0xb, 0x56, 0xd6, 0xe, 0x38, 0x2c, 0x7d, 0x21, 0xd5, 6, 0x4b, 0x29, 0x79, 0x26, 0xa9, 0xc, 0x4e, 0x5b,
            0x7b, 0x5b, 0xa5, 0xe, 0x3a, 0x2c, 0x7a, 0x5b, 0xa3, 7, 0x3e, 0x2c, 0x7a, 0x54, 0xa3, 0xf, 0x3a, 0x23, 0xc, 0x55, 0xa8, 6, 0x45, 0x22, 0x79,
            0x56, 0xa4, 0x79, 0x3e, 0x5c, 8, 0x54, 0xa8, 0x7b, 0x38, 0x23, 0x7d, 0x56, 160, 0x7d, 0x45, 0x2f, 120, 0x5b };

    public static final int[] offsetTable2 = { 124, 26, 78, 99, 144, 63 };


    /**
     * Hashes the bytes with SHA-256 and renders each of the 32 digest bytes as two uppercase hex
     * digits, giving a 64-character string; `Locale.US` keeps the digits ASCII whatever the device
     * locale.
     */
    public static String sha256Hex(byte[] input) throws NoSuchAlgorithmException
    {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(input);
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) sb.append(String.format(Locale.US, "%02X", b));
        return sb.toString();
    }


    /**
     * Shows a toast, or only logs the message at info level when building or showing it throws a
     * `RuntimeException`, so a failed toast never reaches the caller.
     */
    public static void showToast(
        Context context,
        int duration,
        String msgBody
    ) {
        try
        {
            // The application context is used when available, so the toast does not depend on the
            // lifetime of the passed `Context`; the plain context is the fallback when it returns
            // null.
            Toast.makeText(context.getApplicationContext() != null ?
                        context.getApplicationContext() : context, msgBody, duration
            ).show();
        }
        catch (RuntimeException ex)
        {
            Timber.i("showToast %s", msgBody);
        }
    }

    /**
     * Sends the current playback position for the stream to the server unless one of the filters
     * below skips it. Skipped cases are pinned entries, non-positive show ids, trailer-like titles
     * or URLs, matching settings, and the item's own trailer URL. Nothing is sent when the
     * selected item or settings are missing.
     */
    public static void reportWatchingProgress(long mTimeMs, MediaEntry currentStream, ShowState playerUtils) {
        MediaItem3 item = playerUtils.getSelectedItem();
        PlayerSettings settings = playerUtils.getSettings();

        // ОБЩИЙ ФИЛЬТР ДЛЯ ВСЕХ ВИДЕО
        if (currentStream.getPinned()) {
            return;
        }

        if (currentStream.getShowId() <= 0) {
            return;
        }

        if (!TextUtils.isEmpty(currentStream.getTitle()) &&
                currentStream.getTitle().toLowerCase(Locale.ROOT).contains("трейлер")) {
            return;
        }

        if (!TextUtils.isEmpty(currentStream.getUrl()) &&
                (currentStream.getUrl().contains("/trailers/") || currentStream.getUrl().contains("/trailer/"))) {
            return;
        }

        // Position is also not reported when the settings have `isRememberPosition` set, or when
        // the audio track or player package text contains трейлер in any case.
        if (settings != null && (
                settings.isRememberPosition() ||
                (!TextUtils.isEmpty(settings.getAudioTrack()) && settings.getAudioTrack().toLowerCase(Locale.ROOT).contains("трейлер")) ||
                (!TextUtils.isEmpty(settings.getPlayerPackage()) && settings.getPlayerPackage().toLowerCase(Locale.ROOT).contains("трейлер")))
        ) {
            return;
        }

        if (item != null && item.getTrailer() != null &&
                !TextUtils.isEmpty(currentStream.getUrl()) && currentStream.getUrl().equals(item.getTrailer().getUrl())) {
            // Скорее всего это трейлер
            return;
        }

        if (item != null && settings != null) {
            int currSeason = currentStream.getSeason();
            int currSerial = currentStream.getEpisode();
            // An entry counts as a series either from the item type (see `isSerial`) or because
            // the stream itself carries both a positive season and a positive episode number.
            boolean isSerial = isSerial(item) || ((currSeason > 0) && (currSerial > 0));

            ApiInterface apiService = App.getApiService();
            // Converts milliseconds to whole seconds, e.g. 95000 ms becomes 95; the API calls
            // below take seconds.
            int position = (int) mTimeMs / 1000;
            Timber.v("reportWatchingProgress %s %s", item.getId(), position);

            // Series progress is keyed by season and episode, and movie progress by the stream's
            // sequence number.
            Call<WatchStatusResponse> saveTo = isSerial ?
                    apiService.setWatchingInfoSerial(item.getId(), currentStream.getSeason(), currentStream.getEpisode(), position) :
                    apiService.setWatchingInfo(item.getId(), currentStream.getSequence(), position);

            Timber.i("reportWatchingProgress %s", position);

            // The request is asynchronous; `SearchResultCallback` receives the position, stream,
            // item and series flag to handle the reply.
            saveTo.enqueue(new SearchResultCallback(position, currentStream, item, isSerial));
        }
    }


    // Atomic write method
    public static synchronized void writeFileAtomically(File file, StreamWriter streamWriter) throws IOException {
        // The parent directory is created on demand; if it is missing and cannot be created,
        // nothing is written and an `IOException` is thrown.
        File parentDir = file.getAbsoluteFile().getParentFile();
        if (!parentDir.isDirectory() && !parentDir.mkdirs()) {
            throw new IOException("Cannot create cache directory");
        }
        // The temporary file sits in the same directory as the target, so the final rename stays
        // within one directory and readers of the target never see a half-written file.
        File pending = File.createTempFile(file.getName() + ".", ".pending", parentDir);
        try {
            try (FileOutputStream out = new FileOutputStream(pending);
                 OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                streamWriter.write(writer); // Call user-defined writing method
                writer.flush();
                // Forces the bytes to storage before the rename, so the target is only replaced by
                // fully persisted content.
                out.getFD().sync();  // Ensure data is flushed to disk
            }

            // A failed rename is reported as an `IOException`; the pending file is then removed by
            // the finally block.
            if (!pending.renameTo(file)) {
                throw new IOException("Cannot replace " + file.getName());
            }
        } finally {
            // Runs after success and failure alike: after a successful rename the pending file no
            // longer exists, otherwise it is deleted, or scheduled for deletion at exit when that
            // fails too.
            if (pending.exists() && !pending.delete()) {
                pending.deleteOnExit();
            }
        }
    }

    // Adds a zoom effect on focus, keeping the existing focus listener
    public static void applyFocusZoom(View view, final float scale) {
        if (view == null) {
            return;
        }
        // The listener already on the view is captured so it keeps being called after the zoom
        // listener replaces it; calling this twice on one view nests the wrappers.
        final View.OnFocusChangeListener originalFocusChangeListener = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
            } else {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            }
            // The original listener runs after the 200 ms scale animation has been started,
            // whether the view gained or lost focus.
            if (originalFocusChangeListener != null) {
                originalFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });
    }

    /**
     * Sets the stored watch time on the matching `WatchProgress` in the model. For series it
     * matches season number `season` and episode number `serie`; for movies it matches video
     * number `episode`. Nothing changes when the lists are null, nothing matches, or the match has
     * no `WatchProgress`.
     */
    public static void setEpisodeProgress(MediaItem3 item, boolean isSerial, int season, int serie, int episode, int progress) {
        WatchProgress watching = null;
        if (isSerial)
        {
            if (item.getSeasons() == null) return;
            for (Season s : item.getSeasons()) {
                if (s.getNumber() != null && s.getNumber().intValue() == season && s.getEpisodes() != null) {
                    for (MediaItem4 e : s.getEpisodes()) {
                        if (e.getNumber() != null && e.getNumber().intValue() == serie) {
                            // The loops do not stop at the first match, so if several episodes
                            // share a number the last one wins.
                            watching = e.getWatching();
                        }
                    }
                }
            }
        }
        else
        {
            if (item.getVideos() == null) return;
            for (Video v : item.getVideos()) {
                if (v.getNumber() != null && v.getNumber().intValue() == episode)
                {
                    watching = v.getWatching();
                }
            }
        }

        if (watching == null) return;

        watching.setTime(progress);
    }

    /**
     * Builds an ordered list of distinct URLs to try, taking rawUrl first and then originalUrl and
     * skipping null or empty ones. When isMobileActive is set, each candidate's host-replaced form
     * comes before the candidate itself. For example, if both inputs are equal and mobile is
     * active, the result has two entries: the replaced URL and then the original.
     */
    public static ArrayList buildUrlCandidates(String rawUrl, String originalUrl, String currentDomain, boolean isMobileActive)
    {
        ArrayList urls = new ArrayList();

        String[] candidates = new String[]{rawUrl, originalUrl};

        for (String candidate : candidates) {
            if (candidate == null || candidate.isEmpty()) {
                continue;
            }

            // 1. Добавляем кандидата с текущим доменом, если нужно
            if (isMobileActive) {
                // `replaceHost` returns the candidate unchanged when currentDomain is empty or the
                // URL cannot be parsed, and the contains check then keeps it from being added
                // twice.
                String domainCandidate = replaceHost(candidate, currentDomain);
                if (domainCandidate != null && !domainCandidate.isEmpty() && !urls.contains(domainCandidate)) {
                    urls.add(domainCandidate);
                }
            }

            // 2. Добавляем исходный кандидат (fallback)
            if (candidate != null && !candidate.isEmpty() && !urls.contains(candidate)) {
                urls.add(candidate);
            }
        }

        return urls;
    }


    /**
     * Schedules the Watch Next refresh before the watched toggle is sent.
     */
    public static void loadItemDetails(MediaItem3 selectedItem, BooleanCallback cb)
    {
        // The Watch Next refresh is scheduled before the toggle request is enqueued;
        // `WatchToggleCallback` gets the caller's callback and the value 3.
        WatchNextHelper.scheduleWatchNextRefresh(App.context, selectedItem.getId());

        App.getApiService().toggleWatchingInfo(selectedItem.getId()
        ).enqueue( new WatchToggleCallback(
                cb, 3));
    }


    /**
     * Builds a key of the form id_sSEASONeEPISODE, e.g. item 42, season 1, episode 3 gives
     * 42_s1e3, the same shape `onPlayerResult` uses for series cache keys.
     */
    public static String buildEpisodeKey(MediaItem3 item, Season s, MediaItem4 e) {
        return item.getId() + "_s" + s.getNumber() + "e" + e.getNumber();
    }


    /**
     * Returns the stream with the greatest height; on ties the first one seen is kept.
     */
    public static VideoStream findLatestEntry(List<VideoStream> list)
    {
        VideoStream ret = new VideoStream();
        ret.setHeight(0);
        // The search starts from a fresh `VideoStream` with height 0, so for an empty list, or one
        // with no positive height, that fresh placeholder is returned instead of a list element.
        for (VideoStream e : list) if (e.getHeight() > ret.getHeight()) ret = e;
        return ret;
    }

    /**
     * Walks the streams and, each time a stream's height exceeds the current result, replaces the
     * result with the number parsed from that stream's quality string. An empty list gives 0.
     */
    public static int maxEpisodeNumber(List<VideoStream> file)
    {
        int ret = 0;
        for (VideoStream e : file) if (e.getHeight() > ret)
        {
            String p = e.getQuality();
            // Drops the last character of the quality string before parsing, so a quality of 720p
            // yields 720; a null or non-numeric prefix throws.
            ret = Integer.parseInt(p.substring(0, p.length()-1));
        }
        return ret;
    }

    /**
     * Returns the HLS URL of the last file of the first video or of the first episode of the first
     * season, or "" when there is none.
     */
    public static String getFirstVideoHlsUrl (MediaItem3 data)
    {
        String ret = "";
        if (!isSerial(data))
        {
            if ((data.getVideos() != null) && (data.getVideos().size() >= 1))
            {
                Video ev = data.getVideos().get(0);
                if ((ev.getFiles() != null) && (ev.getFiles().size() > 0))
                {
                    VideoStream lastEp = ev.getFiles().get(ev.getFiles().size() -1);
                    ret = lastEp.getUrl().getHls();
                }
            }
        }
        else
        {
            // Series branch: uses the last file of the first episode of the first season.
            if ((data.getSeasons()).size() > 0)
            {
                Season se = data.getSeasons().get(0);
                if ((se.getEpisodes()).size() > 0)
                {
                    MediaItem4 ev = se.getEpisodes().get(0);
                    if ((ev.getFiles() != null) && (ev.getFiles().size() > 0))
                    {
                        VideoStream lastEp = ev.getFiles().get(ev.getFiles().size() -1);
                        ret = lastEp.getUrl().getHls();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns a `Pair` of the smallest and largest `maxEpisodeNumber` value over all episodes
     * (series) or all videos (movies).
     */
    public static Pair getEpisodeRange(MediaItem3 data)
    {
        Pair ret = new Pair(0, 0);
        try
        {
            if (isSerial(data))
            {
                int max=0, min=0;
                for (Season se : data.getSeasons())
                for (MediaItem4 ev : se.getEpisodes())
                {
                    int epNumber = maxEpisodeNumber(ev.getFiles());
                    // A zero max or min is treated as unset and takes the current value. For
                    // example, 720, 1080, 480 traces to max=min=720, then max=1080, then min=480,
                    // giving (480, 1080).
                    if (max==0) max = epNumber;
                    if (min==0) min = epNumber;
                    if (epNumber > max) max = epNumber;
                    else if (epNumber < min) min = epNumber;
                }
                ret = new Pair(min, max);
            }
            else
            {
                int max=0, min=0;
                for (Video ev : data.getVideos())
                {
                    int epNumber = maxEpisodeNumber(ev.getFiles());
                    if (max==0) max = epNumber;
                    if (min==0) min = epNumber;
                    if (epNumber > max) max = epNumber;
                    else if (epNumber < min) min = epNumber;
                }
                ret = new Pair(min, max);
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a null season, episode or file list, is only logged, and the
            // result stays (0, 0) because `ret` is only replaced after a loop completes.
            Timber.e("getEpisodeRange %s", e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * Derives a mobile host name from the current API host: the `RetrofitUrlManager` global domain
     * if set, otherwise the host of `UrlConfig.getBaseUrl()`. An unparsable base URL gives an
     * empty string.
     */
    public static String getMobileBaseUrl() {
        String host;

        // Try to get from RetrofitUrlManager first (Current Domain)
        HttpUrl globalDomain = RetrofitUrlManager.getInstance().getGlobalDomain();
        if (globalDomain != null) {
            host = globalDomain.host();
        } else {
            // Fallback: try to parse from base URL property
            try {
                URL url = new URL(UrlConfig.getBaseUrl());
                host = url.getHost();
            } catch (MalformedURLException ignored) {
                return "";
            }
        }

        String coreDomain = host;
        // Everything up to and including the first dot is dropped and m. is prefixed, so a host
        // a.b.c becomes m.b.c; a host without a dot is just prefixed.
        int firstDot = coreDomain.indexOf('.');
        if (firstDot >= 0) {
            // keep everything after the first dot
            coreDomain = coreDomain.substring(firstDot + 1);
        }

        return "m." + coreDomain;
    }

    // Returns quality list
    public static List<VideoStream> getQualityList(MediaItem3 dbEntry, int powerId, int serieId, int videoId)
    {
        // Picks the file list for one entry; an empty list is returned when nothing matches.
        // Movies use `powerId` as a 1-based video index, and series use `serieId` and `videoId` as
        // 1-based season and episode indexes.
        List<VideoStream> myList = new ArrayList<>();
        if (!isSerial(dbEntry))
        {
            if ((dbEntry != null) && (dbEntry.getVideos() != null))
            {
                // -1 stands for the first video.
                if (powerId == -1) powerId = 1;
                if ((dbEntry.getVideos()).size() >= powerId)
                {
                    myList = (dbEntry.getVideos()).get(powerId -1).getFiles();
                }
            }
        }
        else
        {
            // Both indexes are range-checked against the list sizes before the 1-based lookups.
            if ((dbEntry != null) && (dbEntry.getSeasons() != null) && (dbEntry.getSeasons()).size() >= serieId && serieId >= 1)
            {
                Season se = dbEntry.getSeasons().get(serieId -1);
                if ((se.getEpisodes() != null)  && (se.getEpisodes()).size() >= videoId && videoId >= 1)
                {
                    MediaItem4 ev = se.getEpisodes().get(videoId -1);
                    myList = ev.getFiles();
                }
            }
            else if (serieId == -1 && videoId == -1)
            {
                // When both indexes are -1, the loops keep overwriting the result, so the files of
                // the last episode of the last season with episodes are returned.
                List<Season> seasons = ((dbEntry != null) && (dbEntry.getSeasons() != null) ? dbEntry.getSeasons() : new ArrayList<>());
                for (Season s : seasons)
                {
                    List<MediaItem4> episodes = ((s.getEpisodes() != null) ? s.getEpisodes() : new ArrayList<>());
                    for (MediaItem4 e : episodes)
                    {
                        myList = e.getFiles();
                    }
                }
            }
        }
        return myList;
    }

    // Splits the title at " / " into its first two parts
    public static StringPair splitTitleParts(MediaItem3 data)
    {
        // A null item or an empty title leaves both parts of the returned `StringPair` as
        // constructed.
        String titleRaw = (data != null ? data.getTitle() : "");
        StringPair titles = new StringPair();
        if (!TextUtils.isEmpty(titleRaw))
        {
            int slashPos = titleRaw.indexOf(" / ");
            if (slashPos < 0)
            {
                titles.first = titleRaw;
            }
            else
            {
                titles.first = titleRaw.substring(0, slashPos);
                // The second part runs from after the first separator up to the next separator or
                // the end. For example, A / B / C gives A and B, and A / B gives A and B.
                int startPos = slashPos + " / ".length();
                slashPos = titleRaw.indexOf(" / ", startPos);
                if (slashPos < 0) slashPos = titleRaw.length();
                titles.second = titleRaw.substring(startPos, slashPos);
            }
        }
        return titles;
    }

    /**
     * Builds display options for each playable entry, each a `Pair` of a label and a `Pair` of
     * numbers. Movies give (title, (video number, -1)), and series give (sSEASONeEPISODE, (season,
     * episode)).
     */
    public static ArrayList buildTrackOptions(MediaItem3 dbEntry)
    {
        ArrayList options = new ArrayList();

        if (!isSerial(dbEntry))
        {
            List<Video> vList = ((dbEntry != null) && (dbEntry.getVideos() != null) ? dbEntry.getVideos() : new ArrayList<>());
            for (Video v : vList)
            {
                String name = v.getTitle();
                // Videos without a title get the label Видео followed by their number.
                if ((name == null) || (name.isEmpty())) name = "Видео " + v.getNumber();
                options.add(Pair.create(name, Pair.create(v.getNumber(), -1)));
            }
        }
        else
        {
            List<Season> seasons = (dbEntry != null) && (dbEntry.getSeasons() != null) ? dbEntry.getSeasons() : new ArrayList<>();
            for (Season s: seasons)
            {
                List<MediaItem4> episodes = (s.getEpisodes() != null) ? s.getEpisodes() : new ArrayList<>();
                for (MediaItem4 e: episodes)
                {
                    // For example, season 2, episode 5 gives the label s2e5 with the numbers (2,
                    // 5).
                    String part = "s" + s.getNumber() + "e" + e.getNumber();
                    options.add(Pair.create(part, Pair.create(s.getNumber(), e.getNumber())));
                }
            }
        }
        return options;
    }

    /**
     * Builds a comma-separated, de-duplicated summary of the audio tracks, falling back to the
     * item's voice text when no track yields a label. The movie branch is used when there is at
     * least one video; otherwise seasons and episodes are scanned.
     */
    public static String getAudioSummary (MediaItem3 data)
    {
        String result = "";

        ArrayList<String> audiosTitlesNiceify = new ArrayList<String>();
        Set<String> audiosTitles = new HashSet<String>();

        // The voice text is returned as is only when no track produces a label.
        String myAuthor = (!TextUtils.isEmpty(data.getVoice()) ? data.getVoice() : "");

        // Maps known three-letter language codes to short labels; any other non-empty code is
        // shown as is.
        HashMap<String, String> myLangs = new HashMap<>();
        myLangs.put("rus", "рус");
        myLangs.put("ukr", "укр");
        myLangs.put("eng", "англ");
        myLangs.put("fre", "фр");

        try
        {
            if ((data.getVideos() != null) && (data.getVideos().size() > 0))
            {
                for (Video m : data.getVideos())
                for (StreamTrack eSub : m.getAudios())
                {
                    String extra = (eSub.getAuthor() != null && eSub.getAuthor().getTitle() != null ? " " + eSub.getAuthor().getTitle() : "");
                    // A codec suffix is added only for ac3.
                    String extra2 = (!(TextUtils.isEmpty(eSub.getCodec())) && eSub.getCodec().equals("ac3") ? " ac3" : "");

                    String line = (eSub.getType() != null && eSub.getType().getTitle() != null ? eSub.getType().getTitle()+" " : "");
                    String audioLang = (TextUtils.isEmpty(eSub.getLanguage()) ? "" : eSub.getLanguage());
                    if (myLangs.containsKey(eSub.getLanguage())) audioLang = (String) myLangs.get(eSub.getLanguage());
                    line += "("+audioLang+")";
                    line += extra;
                    line += extra2;

                    // The set rejects repeated labels, while the list keeps first-seen order for
                    // the joined result.
                    if (audiosTitles.contains(line)) continue;
                    if (line.isEmpty()) continue;

                    audiosTitles.add(line);
                    audiosTitlesNiceify.add(line);
                }
                if (audiosTitlesNiceify.size() != 0) myAuthor = TextUtils.join(", ", audiosTitlesNiceify);
            }
            else
            {
                List<Season> seasons = (data.getSeasons() != null ? data.getSeasons() : new ArrayList<>());
                for (Season s : seasons)
                {
                    List<MediaItem4> episodes = (s.getEpisodes() != null ? s.getEpisodes() : new ArrayList<>());
                    for (MediaItem4 e : episodes)
                    {
                        List<StreamTrack> audios = (e.getAudios() != null ? e.getAudios() : new ArrayList<>());
                        for (StreamTrack eSub : audios)
                        {
                            String line = "";
                            // Series labels start from the trimmed author title, then the type
                            // title, and finally the literal Оригинал when both are empty.
                            String audioAuthor = (eSub.getAuthor() != null && eSub.getAuthor().getTitle() != null ? eSub.getAuthor().getTitle().trim() : "");
                            String extra = (!(TextUtils.isEmpty(eSub.getCodec())) && eSub.getCodec().equals("ac3") ? " ac3" : "");

                            line = audioAuthor;
                            if (TextUtils.isEmpty(line))
                            {
                                if (eSub.getType() != null && !TextUtils.isEmpty(eSub.getType().getTitle()))
                                {
                                    line = eSub.getType().getTitle();
                                }
                                else line = "Оригинал";
                            }

                            String audioLang = (TextUtils.isEmpty(eSub.getLanguage()) ? "" : eSub.getLanguage());
                            if (myLangs.containsKey(eSub.getLanguage())) audioLang = (String) myLangs.get(eSub.getLanguage());
                            // The language and codec suffix is added only when a language is
                            // present, so an ac3 track without a language gets no codec suffix.
                            // For example, author X, language eng and codec ac3 give X (англ)
                            // ac3.
                            audioLang = (TextUtils.isEmpty(audioLang) ? "" : " (" + audioLang + ") " + extra);

                            line += audioLang;

                            if (audiosTitles.contains(line)) continue;
                            if (line.isEmpty()) continue;

                            audiosTitles.add(line);
                            audiosTitlesNiceify.add(line);
                        }
                    } // Iterate across multiple series
                } // Iterate across multiple seasons
                if (audiosTitlesNiceify.size() != 0) myAuthor = TextUtils.join(", ", audiosTitlesNiceify);
            }
            result = myAuthor;
        }
        catch (Exception e)
        {
            // On an exception the result stays the empty string set at the top, not the voice
            // text.
            Timber.e("getAudioSummary %s", data.getId());
        }

        return result;
    }

    /**
     * Only the types tvshow, serial and docuserial count as series; a null item or a null type
     * counts as a movie.
     */
    public static boolean isSerial(MediaItem3 dbEntry)
    {
        String typeName = (dbEntry != null) && (dbEntry.getType() != null) ? dbEntry.getType() : "";
        boolean ret = typeName.equals("tvshow") || typeName.equals("serial") || typeName.equals("docuserial");
        return ret;
    }

    // Series always count as seen; otherwise every video must have status 1
    public static boolean allEpisodesSeen (MediaItem3 movieInfo)
    {
        boolean ret = true;
        if (!isSerial(movieInfo))
        {
            // A movie with no videos, or a null video list, counts as fully seen because `ret`
            // starts true.
            List<Video> videos = (movieInfo.getVideos() != null ? movieInfo.getVideos() : new ArrayList<>());
            for (Video v : videos)
            {
                if (v.getWatching() == null || v.getWatching().getStatus() != 1) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }




    // Clears stored playback state for the key
    public static void clearPlaybackPrefs(Context ctx, String kinopoiskId, WatchProgress watching, boolean isFinished) {
        if (kinopoiskId != null && !kinopoiskId.isEmpty()) {
            android.content.SharedPreferences.Editor editor = AppUtils.getPlaybackPrefs(ctx).edit();
            // Removes every per-item key stored under the id followed by one of these seven
            // suffixes in a single editor commit; `apply` writes asynchronously.
            for (String suffix : new String[]{"_pos", "_dur", "_sent", "_sendseq", "_seen", "_seen_seq", "_finished"}) {
                editor.remove(kinopoiskId + suffix);
            }
            editor.apply();
        }
        // The finished mark is recorded from the watch time in seconds converted to milliseconds,
        // e.g. 3600 s becomes 3600000 ms.
        if (isFinished && watching != null && watching.getTime() != null) {
            AppUtils.markPlaybackFinished(ctx, kinopoiskId, watching.getTime() * 1000L);
        }
    }


    // Показывает (один раз) расхождение часов в понятном виде
    public static void showTimeLeftToast(Activity activity) {
        // Если активность уже закрыта или диалог уже показан - не запускаем ничего
        if (activity == null || ratingShown || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Without a completed clock sync there is no offset worth showing, and the flag is left
        // unset so a later call can still show it.
        if (!ClockSync.isTimeSynced()) return;

        // The flag is set before the dialog is built, so repeated calls return early while it
        // stays true.
        ratingShown = true;

        ClockSync.loadClockState();
        // The offset sign is dropped. For example, 90061000 ms gives 90061 s, which is 1 day, 1
        // hour and 1 minute, and is shown as 1 д 1 ч.
        long totalSeconds = Math.abs(ClockSync.clockOffsetMs) / 1000;
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;

        // Only the two largest non-zero units are shown, falling back to seconds when the offset
        // is under a minute.
        String timeText = (days > 0) ? days + " д " + hours + " ч" :
                (hours > 0) ? hours + " ч " + minutes + " мин" :
                        (minutes > 0) ? minutes + " мин" : totalSeconds + " сек";

        String fullMessage = activity.getString(R.string.modal_begin_yet, timeText);

        DialogUtils.showInfo(activity, fullMessage);
    }


    /**
     * Handles the result of the player launched by `startPlayer`. It returns false for other
     * request codes and true once the code matches, except for the early false returns below. It
     * updates the stored settings, then records the local position or finished state and sends
     * progress or watched status to the server.
     */
    public static boolean onPlayerResult(
            AppCompatActivity activity,
            int requestCode,
            int resultCode,
            Intent data,
            RefreshCallback cb
    ) {
        // 32769 is the request code `startPlayer` passes to `startActivityForResult`.
        if(requestCode == 32769) {
            if(resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                Objects.toString(data);
                Timber.w("onPlayerResult");
            }
            if ((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && data != null) {
                if (data.getBooleanExtra("is_trailer", false)) {
                    return false; // Если это трейлер, мы не трогаем данные основного фильма
                }

                // The item and settings come from the ShowState stored in the calling activity's
                // intent, not from the result intent.
                ShowState playerUtils = IntentExtras.read(activity.getIntent());
                MediaItem3 item = playerUtils.getSelectedItem();
                PlayerSettings settings = playerUtils.getSettings();

                if ((item == null) || (settings == null) || (item.getId() == null)) {
                    Timber.w("onPlayerResult %s %s", item, settings);
                    return false;
                }

                // Each value defaults to the matching settings value when the player omits the
                // extra, so an absent item_id always matches the current item.
                int item_id = data.getIntExtra("item_id", item.getId());
                int season = data.getIntExtra("season", settings.getSpeed());
                int episode = data.getIntExtra("episode", settings.getScale());
                int video_no = data.getIntExtra("video_no", settings.getZoom());

                // Результат относится к другому элементу - не трогаем state
                if(item.getId() == null || item.getId() != item_id) {
                    Timber.w("onPlayerResult %s %s %s %s %s",
                            item.getId(),
                            item.getTitle(),
                            data.getIntExtra("item_id", -1),
                            activity.getClass().getSimpleName(),
                            activity.getIntent().getStringExtra("screen_session")
                    );
                    return false;
                }
                // The returned season, episode and video number are written back into the
                // settings, which later calls read through `getSpeed`, `getScale` and `getZoom`.
                settings.setSpeed(season);
                settings.setScale(episode);
                settings.setZoom(video_no);

                // The same settings-based exclusions as in `reportWatchingProgress` apply here:
                // remembered-position mode and trailer-labelled tracks or packages are not saved.
                if (settings.isRememberPosition() || ((!TextUtils.isEmpty(settings.getAudioTrack())) && settings.getAudioTrack().toLowerCase(Locale.ROOT).contains("трейлер")) || ((!TextUtils.isEmpty(settings.getPlayerPackage())) && settings.getPlayerPackage().toLowerCase(Locale.ROOT).contains("трейлер"))) {
                    return false;
                }

                int currSeason = data.getIntExtra("season", -1);
                int currSerial = data.getIntExtra("episode", -1);
                boolean isSerial = isSerial(item) || ((currSeason > 0) && (currSerial > 0));

                // position is read as an int extra; -1 marks it as absent.
                int haveWatched = (data.getExtras() != null ?
                        data.getExtras().getInt("position", -1)
                        : -1);

                // When position is absent but extras exist, the value becomes `getBufferSizeMb`
                // plus the long extra_position, truncated to int.
                if (haveWatched == -1) {
                    int bufferedPosition = settings.getBufferSizeMb();
                    if (data.getExtras() != null) {
                        haveWatched = bufferedPosition + (int) data.getExtras().getLong("extra_position", 0);
                    }
                }

                String endBy = (data.getExtras() != null ?
                        data.getExtras().getString("end_by", "")
                        : "");
                // Work is done only when a position was obtained or the player reports playback
                // completion; otherwise the method just returns true.
                if (haveWatched != -1 || endBy.equals("playback_completion")) {
                    ApiInterface saveApi = App.getApiService();
                    Call<WatchStatusResponse> saveTo = null;
                    // The local cache key is id_sSEASONeEPISODE for series and id_vNUMBER for
                    // movies, e.g. 42_s2e5 or 42_v3.
                    String cacheHashKey = isSerial
                            ? item.getId() + "_" + "s" + settings.getSpeed() + "e" + settings.getScale()
                            : item.getId() + "_v" + settings.getZoom();
                    Call<WatchStatusResponse> result;

                    // Video was played to the end
                    boolean isCompleted = endBy.equals("playback_completion");

                    if (isCompleted) {
                        // Mark as fully watched
                        Timber.v("onPlayerResult");

                        WatchNextHelper.scheduleWatchNextRefresh(activity, item.getId());

                        // Calculate actual watched time
                        // If haveWatched is 0 or less, fall back to buffered time or duration
                        long runtime = haveWatched;

                        // The watched duration falls back first to `getBufferTimeMs` times 1000,
                        // then to the item duration in seconds times 1000, whenever the previous
                        // value is not positive.
                        if (runtime <= 0 && settings.getBufferTimeMs() > 0) {
                            runtime = settings.getBufferTimeMs() * 1000L;
                        }

                        if (runtime <= 0 && item.getDuration() != null && item.getDuration().getSeconds() != null) {
                            runtime = item.getDuration().getSeconds() * 1000L;
                        }

                        // Milliseconds become whole seconds; the progress call is only built when
                        // this is positive.
                        int watchedSeconds = (int) (runtime / 1000);

                        if (watchedSeconds > 0) {
                            Timber.v("onPlayerResult %s %s", item.getId(), watchedSeconds);
                            saveTo = isSerial
                                    ? saveApi.setWatchingInfoSerial(item.getId(), settings.getSpeed(), settings.getScale(), watchedSeconds)
                                    : saveApi.setWatchingInfo(item.getId(), settings.getZoom(), watchedSeconds);
                        }

                        // Reset local position and mark it as finished
                        AppUtils.savePlaybackPosition(activity, cacheHashKey, 0, 0);
                        // The local position is reset and the entry is marked finished before the
                        // server calls are enqueued.
                        AppUtils.markPlaybackFinished(activity, cacheHashKey, watchedSeconds * 1000L);

                        // Mark as watched on server (status 1)
                        result = isSerial
                                ? saveApi.toggleWatchingInfoSerialVideo(item.getId(), settings.getSpeed(), settings.getScale(), 1)
                                : saveApi.toggleWatchingInfo(item.getId(), 1);
                    } else {
                        // Save the reached position
                        int position = haveWatched;
                        // The position is taken as milliseconds; the server gets whole seconds and
                        // local storage gets the raw value.
                        int positionSeconds = position / 1000;

                        item.getId();
                        Timber.v("onPlayerResult");

                        long runtime = 0;
                        String cacheKey = item.getId() + "";
                        if (cacheKey != null && !cacheKey.isEmpty()) {
                            // The stored duration is read from the playback_positions preferences
                            // under the item id plus _dur, before the same two fallbacks as the
                            // completion branch.
                            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("playback_positions", Context.MODE_PRIVATE);
                            runtime = prefs.getLong(cacheKey + "_dur", 0L);
                        }
                        if (runtime <= 0 && settings.getBufferTimeMs() > 0) {
                            runtime = settings.getBufferTimeMs() * 1000L;
                        }
                        if (runtime <= 0 && item.getDuration() != null && item.getDuration().getSeconds() != null) {
                            runtime = item.getDuration().getSeconds() * 1000L;
                        }
                        // The local position and the Watch Next entry are updated with the same
                        // position and runtime.
                        AppUtils.savePlaybackPosition(activity, cacheHashKey, position, runtime);
                        WatchNextHelper.updateWatchNext(activity, item, settings, null, position, runtime);

                        // Send progress to server
                        result = isSerial
                                ? saveApi.setWatchingInfoSerial(item.getId(), settings.getSpeed(), settings.getScale(), positionSeconds)
                                : saveApi.setWatchingInfo(item.getId(), settings.getZoom(), positionSeconds);

                        Timber.i("onPlayerResult %s", positionSeconds);
                    }

                    PlaybackProgressCallback playbackProgressCallback = new PlaybackProgressCallback(
                            endBy, activity, cacheHashKey, haveWatched, item, settings, isSerial, cb
                    );
                    // With a progress call present (completion with positive seconds), that call
                    // is enqueued with a `CacheLookupResult` holding the status call, the callback
                    // and the value 9. Otherwise the status or progress call is enqueued directly
                    // with the callback.
                    if (saveTo != null) {
                        saveTo.enqueue(new CacheLookupResult(result, playbackProgressCallback, 9));
                    } else {
                        result.enqueue(playbackProgressCallback);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds or removes an animated `LoadingSpinnerDrawable` on the view's overlay. The drawable is
     * stored as a view tag, so repeated selects restart the same drawable instead of stacking new
     * ones.
     */
    public static void setHighlightOverlay(View rating, float paddingLeftDp, float paddingTopDp, boolean isSelected) {
        if(rating == null) return;
        // Paddings are given in dp and scaled by screen density, e.g. 4 dp at density 2.0 becomes
        // 8 px.
        final float density = rating.getResources().getDisplayMetrics().density;
        final float paddingLeft = paddingLeftDp * density;
        final float paddingTop = paddingTopDp * density;

        LoadingSpinnerDrawable border = (LoadingSpinnerDrawable) rating.getTag(R.id.loading_spinner_title);
        if(isSelected) {
            if(border == null) {
                border = new LoadingSpinnerDrawable(rating, paddingLeft, paddingTop);
                // Bounds are set only when the view has been measured; an unmeasured view gets the
                // drawable with its default bounds.
                if(rating.getWidth() > 0 && rating.getHeight() > 0) {
                    border.setBounds(0, 0, rating.getWidth(), rating.getHeight());
                }
                rating.setTag(R.id.loading_spinner_title, border);
                rating.getOverlay().add(border);
                border.start();
            } else {
                border.start();
            }
        } else {
            // Deselecting stops the drawable, detaches it, clears the tag and redraws; it does
            // nothing when none is attached.
            if(border != null) {
                border.stop();
                rating.getOverlay().remove(border);
                rating.setTag(R.id.loading_spinner_title, null);
                rating.invalidate();
            }
        }
    }



    /**
     * True only when the proxy_images preference holds exactly yes; a missing preference reads as
     * no.
     */
    public static boolean isImageProxyEnabled(Context con)
    {
        String prefsValue = "no";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        prefsValue = prefs.getString("proxy_images", prefsValue);
        return "yes".equals(prefsValue);
    }

    // Replaces the URL's host with the given one
    public static String replaceHost(String cand, String mobileBaseUrl)
    {
        // An empty replacement host returns the input unchanged, and a malformed URL is logged and
        // returned unchanged.
        if (!TextUtils.isEmpty(mobileBaseUrl))
        {
            try {
                URL url = new URL(cand);
                String oldHost = url.getHost();           // Extract current host
                // `String.replace` swaps every occurrence of the old host text in the whole
                // string, not just the host part.
                cand = cand.replace(oldHost, mobileBaseUrl);
            } catch (MalformedURLException e) {
                e.getLocalizedMessage();
                Timber.v("replaceHost");
                Timber.w(e);
            }
        }
        return cand;
    }


    /** One for every loadAndPlay, so a newer request makes an older one's reply stale (ItemDetailsCallback). */
    private static final ShowState PLAY_REQUESTS = new ShowState();

    /**
     * Reads the chosen player (default internal) and the extended_api flag, records the item on
     * the shared `PLAY_REQUESTS` state, and enqueues a details request. `ItemDetailsCallback`
     * receives that state, a fresh session id, the start time and the requested season, episode
     * and trailer flag.
     */
    public static void loadAndPlay(Activity activity, MediaItem3 selectedItem, int season, int serie, int episode, boolean isTrailer)
    {
        long start = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String selected = preferences.getString("video_palyer", "internal");
        final boolean isExtended = preferences.getBoolean("extended_api", true);

        ApiInterface apiService = App.getApiService();
        ShowState playerUtils = PLAY_REQUESTS;

        // Сохранить выбранный фильм
        playerUtils.setSelectedItem(selectedItem);
        // The session id is taken after the item is set, so each call gets its own id from the
        // shared state.
        long sessionId = playerUtils.nextId();
        apiService.getItemDetails(selectedItem.getId()).enqueue(new ItemDetailsCallback(
                playerUtils,
                sessionId,
                activity,
                selectedItem,
                start,
                season,
                serie,
                episode,
                preferences,
                selected,
                isTrailer));
    }

    /**
     * Launches playback for the item. It builds `PlayerSettings` from the `ShowState` in the
     * activity's intent, then starts either `PlayerActivity` with that state attached or an
     * external `ACTION_VIEW` intent. Either way it uses request code 32769, which `onPlayerResult`
     * handles.
     */
    public static void startPlayer(
            Activity activity,
            MediaItem3 selectedItem,
            int season,
            int serie,
            int episode,
            boolean isTrailer
    ) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String selected = preferences.getString("video_palyer", "internal");
        ShowState playerUtils = IntentExtras.read(activity.getIntent());
        // For trailers the network object on the settings is reset before they are stored
        // alongside the selected item.
        PlayerSettings settings = playerUtils.buildPlaybackInfo(selectedItem, season, serie, episode, preferences);
        if (isTrailer && (settings.getNetwork() != null))
        {
            settings.getNetwork().reset();
        }
        playerUtils.setSelectedItem(selectedItem);
        playerUtils.setSettings(settings);

        String title = settings.getAudioTrack();
        String url = settings.getSubtitleLanguage();

        int lastview=settings.getBufferSizeMb();

        Timber.v("startPlayer");
        Intent intent = null;
        // Only the internal player gets the `ShowState` written into its intent; an external
        // launch is logged to Firebase Analytics with the item id.
        if (selected.equals("internal")) {
            intent = new Intent(activity, PlayerActivity.class);
            IntentExtras.write(intent, playerUtils);
        } else {
            Bundle params = new Bundle();
            params.putInt("id", selectedItem.getId());
            FirebaseAnalytics.getInstance(activity).logEvent("ExternalPlayer", params);

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }


        // Standard extras.
        intent.setDataAndType(Uri.parse(url), "video/*");
        // `setDataAndType` runs for both intents and replaces the data URI set above. The position
        // and title extras are added to both, with the start position taken from
        // `getBufferSizeMb`.
        intent.putExtra("position", lastview);
        intent.putExtra("title", title);
        intent.putExtra("return_result", true);
        intent.putExtra("from_start", false);

        // Subtitle extras are added only when the settings carry a non-empty `getDownloadDir`
        // value, which is used as the subtitle URI.
        if(!TextUtils.isEmpty(settings.getDownloadDir()))
        {
            intent.putExtra("subtitles_location", Uri.parse(settings.getDownloadDir()));
            intent.putExtra("subs.name", new String[]{ "EN" });
            intent.putExtra("subs", new Parcelable[] { Uri.parse(settings.getDownloadDir()) });
            intent.putExtra("subs.enable", new Parcelable[]{});
        }
        // Proprietary extras
        intent.putExtra("forcename", title);
        intent.putExtra("startfrom", lastview);

        intent.putExtra("forceresume", true);

        intent.putExtra("name", title); // default is title
        intent.putExtra("directory", new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "kinowatch" + File.separator));

        try {
            // If no activity can handle the intent, or the launch throws for another reason, a
            // snackbar asks for a video player and the error is logged.
            activity.startActivityForResult(intent, 32769);
        } catch (Exception e) {
            Snackbar.make(activity.findViewById(android.R.id.content), "Please install any video player (MX Player for example)!", Snackbar.LENGTH_SHORT).show();
            Timber.e("startPlayer %s", e.getLocalizedMessage());
        }
    }


    /**
     * Нормализует URL Gravatar.
     * Возвращает null, если это стандартная картинка Gravatar (или URL пуст),
     * иначе добавляет d=404, если параметр d не задан.
     */
    public static String normalizeGravatarUrl(String url) {
        // Non-Gravatar URLs pass through unchanged, and empty input gives null.
        if (TextUtils.isEmpty(url)) return null;
        String lower = url.toLowerCase(Locale.ROOT);
        if (!lower.contains("gravatar.com")) return url;

        // Пустой gravatar по дефолтному MD5 или mp (mystery person)
        if (lower.contains("d41d8cd98f00b204e9800998ecf8427e")
                || lower.contains("d=mp")
                || lower.contains("d=identicon")
                || lower.contains("d=monsterid")
                || lower.contains("d=wavatar")
                || lower.contains("d=retro")
                || lower.contains("d=robohash")
                || lower.contains("d=blank")
                || lower.contains("default=")) {
            return null;
        }

        // d=404 is appended only when the URL has no d= at all, using & when a query string
        // already exists, e.g. ?s=80 becomes ?s=80&d=404.
        if (url != null && url.toLowerCase(Locale.ROOT).contains("gravatar.com") && !url.contains("d=")) {
            return url + (url.contains("?") ? "&d=404" : "?d=404");
        }

        return url;
    }

    /**
     * Marks the current stream as watched (status 1) on the server after scheduling a Watch Next
     * refresh. Nothing is sent when the `ShowState` lacks an item or settings.
     */
    public static void toggleWatched(
        int id,
        MediaEntry myItem,
        ShowState playerUtils
    ) {
        Timber.v("toggleWatched");
        WatchNextHelper.scheduleWatchNextRefresh(App.context, id);
        MediaItem3 item = playerUtils.getSelectedItem();
        PlayerSettings settings = playerUtils.getSettings();

        if ((item == null) || (settings == null)) {
            return;
        }

        boolean isSerial=false;

        if (myItem != null)
        {
            int currSeason = myItem.getSeason();
            int currSerial = myItem.getEpisode();
            // As in `reportWatchingProgress`, a positive season and episode on the entry make it a
            // series even when the item type does not.
            isSerial = isSerial(item) || ((currSeason > 0) && (currSerial > 0));
        }
        else isSerial = isSerial(item);

        ApiInterface apiService = App.getApiService();
        // Season, episode and sequence come from `myItem` when given, otherwise from the settings'
        // `getSpeed`, `getScale` and `getZoom` values; the reply goes to a `StatusCallback` built
        // with 20.
        Call<WatchStatusResponse> queryData = isSerial ?
            apiService.toggleWatchingInfoSerialVideo(item.getId(), myItem != null ? myItem.getSeason() : settings.getSpeed(), myItem != null ? myItem.getEpisode() : settings.getScale(), 1):
            apiService.toggleWatchingInfoVideo(item.getId(), myItem != null ? myItem.getSequence() : settings.getZoom(), 1);

        queryData.enqueue(
            new StatusCallback(20)
        );
    }

}
