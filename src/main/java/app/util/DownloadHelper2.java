/*
 * Starts video downloads for a media item and tracks which episodes already have one. Episodes
 * arrive as Pair(label, Pair(season, episode)); for non-serial items the first number is used as a
 * movie id. findDownloadedEpisodes scans the download index against that list.
 * downloadFirstAvailable walks the list by index, skipping entries with no streams, and gives each
 * found stream to DownloadDialogUtils with a DownloadChainCallback. startDownload either downloads
 * the latest stream directly or shows a popup offering every format URL.
 */
package app.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.core.DownloadChainCallback;
import app.download.DownloadDialogUtils;
import app.kino.info.StateHolder;
import app.loader.LoadingHandler;
import app.logging.LogHolder;
import watch.kino.App;
import watch.kino.R;
import watch.kino.model.MediaItem3;
import watch.kino.model.VideoStream;

public final class DownloadHelper2 {

    /**
     * For an item titled "Show" with no year, quality "s1e2" gives "[S1E2] Show" and quality
     * "720p" gives "Show 720p". A non-null year is inserted after the title. quality must be
     * non-null.
     */
    public static String buildTitle(MediaItem3 item, String quality) {
        String year = item.getYear() != null ? " " + item.getYear() : "";
        if (quality.matches("(?i)s\\d+e\\d+")) return "[" + quality.toUpperCase(Locale.ROOT) + "] " + item.getTitle() + year;
        String q = quality.isEmpty() ? "" : " " + quality;
        return item.getTitle() + year + q;
    }

    public static boolean matchesEpisode(int season, int episode, String name) {
        if (name == null) return false;
        name = name.toLowerCase(Locale.ROOT);
        String plain = "s" + season + "e" + episode;
        // Season 1 episode 2 matches both "s1e2" and "s01e02"; the name is lowercased first, so
        // "S01E02" also matches.
        String padded = String.format(Locale.ROOT, "s%02de%02d", season, episode);
        // номер эпизода не должен продолжаться цифрой (s1e1 не совпадает с s1e10)
        return name.matches("(?s).*(" + plain + "|" + padded + ")(?!\\d).*");
    }

    /**
     * Unpadded: season 3, episode 7 gives "s3e7". The same key fills both the selection map and
     * the downloaded set, so the two can be compared directly.
     */
    public static String episodeKey(Pair<String, Pair<Integer, Integer>> episode) {
        return "s" + episode.second.first + "e" + episode.second.second;
    }

    /**
     * Each stored request's data is decoded with StateHolder.fromJsonBytes. Its primary value is
     * the name tested against every listed episode, and its quaternary value is compared with the
     * item title.
     */
    public static HashSet<String> findDownloadedEpisodes(final AppCompatActivity context, final MediaItem3 item, ArrayList<Pair<String, Pair<Integer, Integer>>> episodes) {
        final HashSet<String> downloaded = new HashSet<>();
        final DownloadManager dan = ((App) context.getApplication()).getDownloadManager();
        try(final DownloadCursor cursor = dan.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                final DownloadRequest request = cursor.getDownload().request;
                final StateHolder state = StateHolder.fromJsonBytes(request.id, request.data);

                // Requests with no quaternary value are tested against any item.
                if (state.quaternary == null || state.quaternary.equals(item.getTitle())) {
                    // проверяем все сезоны и эпизоды (состояние, закачан или нет)
                    for (Pair<String, Pair<Integer, Integer>> episode : episodes) {
                        if (DownloadHelper2.matchesEpisode(episode.second.first, episode.second.second, (String) state.primary))
                            downloaded.add(DownloadHelper2.episodeKey(episode));
                    }
                }
            }
        } catch (IOException ignored) {}
        return downloaded;
    }

    /**
     * With count 3 the button is enabled and reads the download label plus " (3)"; with 0 it is
     * disabled and shows the plain label. A null dialog or a missing button is ignored.
     */
    public static void updateDownloadButton(int count, AlertDialog dialog) {
        if (dialog == null) return;
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button == null) return;
        button.setEnabled(count > 0);
        button.setText(count > 0 ? dialog.getContext().getString(R.string.download_button).concat(" (" + count + ")") :
                dialog.getContext().getString(R.string.download_button));
    }

    /**
     * Recursive walk that stops when index passes the end of the list or the activity is
     * finishing. For serial items, season and episode come from the pair. Otherwise the pair's
     * first number is the movie id, and season and episode stay -1.
     */
    public final void downloadFirstAvailable(MediaItem3 item, AppCompatActivity activity, View anchorView, ArrayList<Pair<String, Pair<Integer, Integer>>> episodes, int index) {
        if (index >= episodes.size() || activity.isFinishing()) return;

        Pair<String, Pair<Integer, Integer>> episode = episodes.get(index);
        int season = -1;
        int episodeNum = -1;
        int movieId = -1;

        if (PlaybackUtils.isSerial(item)) {
            season = episode.second.first;
            episodeNum = episode.second.second;
        } else {
            movieId = episode.second.first;
        }
        List<VideoStream> videos = PlaybackUtils.getQualityList(item, movieId, season, episodeNum);
        // With no streams the entry is skipped by recursing directly at index + 1.
        if (videos == null || videos.isEmpty()) {
            LogHolder.log.w(episode.first);
            downloadFirstAvailable(item, activity, anchorView, episodes, index + 1);
            return;
        }

        // The stream chosen by findLatestEntry is used; its HLS4 URL is preferred, and the plain
        // HLS URL is used when HLS4 is empty.
        final VideoStream video = PlaybackUtils.findLatestEntry(videos);
        LoadingHandler progress = new LoadingHandler(this, activity, item);

        try {
            String url = video.getUrl().getHls4();
            String finalUrl = TextUtils.isEmpty(url) ? video.getUrl().getHls() : url;
            // The final flag is false only for the first entry. The DownloadChainCallback receives
            // this helper, the index, the progress handler and the full episode list.
            DownloadDialogUtils.prepareDownload(
                    activity,
                    finalUrl,
                    buildTitle(item, episode.first),
                    video.getQuality(),
                    item.getPosters() != null ? item.getPosters().getImageUrl() : null,
                    PlaybackUtils.isSerial(item) ? item.getTitle() : null,
                    new DownloadChainCallback(this, index, progress, item, activity, anchorView, episodes),
                    index > 0
            );
        } catch (Exception e) {
            DialogUtils.showInfo(activity, "Ошибка скачивания!");
            LogHolder.log.e(e.getLocalizedMessage());
        }
    }

    /**
     * silent true downloads the latest stream immediately, titled with the given quality. silent
     * false shows a popup with three format entries per stream.
     */
    public final void startDownload(MediaItem3 item, List<VideoStream> videos, boolean silent, String quality, Activity activity, View anchorView) {
        if (silent) {
            // Only the silent path tells the user that no video was found; the menu path returns
            // quietly.
            if (videos == null || videos.isEmpty()) {
                DialogUtils.showInfo(activity, "Видео не обнаружено! Возможно, фильм находится в обработке.");
                return;
            }
            final VideoStream video = PlaybackUtils.findLatestEntry(videos);
            String videoUrl = video.getUrl().getHls4();
            if (TextUtils.isEmpty(videoUrl)) videoUrl = video.getUrl().getHls();
            String safeName = buildTitle(item, quality);

            try {
                DownloadDialogUtils.prepareDownload(activity, videoUrl, safeName, video.getQuality(), item.getPosters() != null ? item.getPosters().getImageUrl() : null,
                        PlaybackUtils.isSerial(item) ? item.getTitle() : null, new LoadingHandler(this, activity, item), false);
            }catch (Exception e) {
                DialogUtils.showInfo(activity, "Ошибка скачивания!");
                LogHolder.log.e(e.getLocalizedMessage());
            }
        } else {
            if (videos == null || videos.isEmpty()) return;
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.CustomPopupMenu);
            PopupMenu menu = new PopupMenu(wrapper, anchorView);
            ArrayList<String> urls = new ArrayList<>();

            // Each stream adds MP4, HLS and HLS4 entries in that order, with ids counting up from
            // 0 and urls filled in the same order, so an item id is its index in urls. For
            // example, the second stream's HLS entry has id 4, which is urls.get(4).
            int id = 0;
            for (VideoStream video : videos) {
                menu.getMenu().add(Menu.NONE, id++, 0, video.getQuality() + " MP4 (" + video.getCodec() + ")");
                urls.add(video.getUrl().getMp4());

                menu.getMenu().add(Menu.NONE, id++, 0, video.getQuality() + " HLS (" + video.getCodec() + ")");
                urls.add(video.getUrl().getHls());

                menu.getMenu().add(Menu.NONE, id++, 0, video.getQuality() + " HLS4 (" + video.getCodec() + ")");
                urls.add(video.getUrl().getHls4());
            }

            menu.show();
            menu.setOnMenuItemClickListener(new androidx.media3.exoplayer.trackselection.c_2(urls, item, quality, activity));
        }
    }
}
