/*
 * Handles the result of a request for one movie's details on the info screen. Both callbacks first
 * drop results that SequenceGuard no longer treats as current for requestId, and results that
 * arrive after the activity is finishing or destroyed or after the call was canceled. On failure
 * or an unusable body, it reports false to the listener and tries to show the fallback movie
 * through bindInfo, warning the user only if that fails. On success it stores the item, resets
 * watched statuses for playback the device counts as finished, saves history and reports true. It
 * then normalizes the parsed season, episode and part, binds the header and details, and may offer
 * 4K.
 */
package app.info;

import watch.kino.R;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.preference.PreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.api2.PlaybackSettings;

import app.callbacks.BooleanCallback;

import com.google.android.material.snackbar.Snackbar;

import content.ContentState;

import app.ui.CallbackHandler;

import executor.SequenceGuard;


import java.util.List;

import app.logging.LogHolder;

import app.kino.info.PreferenceClickListener;
import app.kino.info.StateHolder;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpisodeUrlParser;
import app.util.PlaybackUtils;
import app.util.RecentListCache;

import watch.kino.activity.InfoActivity;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.Season;
import watch.kino.model.Video;
import watch.kino.utility.HistorySyncWorker;

public final class MovieInfoCallback implements Callback<ItemResponse> {
    public final StateHolder host;
    public final long requestId;
    public final int movieId;
    public final BooleanCallback resultListener;
    public final boolean resumeFromHistory;
    public final MediaItem3 movie;

    public MovieInfoCallback(StateHolder host, long requestId, int movieId, BooleanCallback resultListener, boolean resumeFromHistory, MediaItem3 movie) {
        this.host = host;
        this.requestId = requestId;
        this.movieId = movieId;
        this.resultListener = resultListener;
        this.resumeFromHistory = resumeFromHistory;
        this.movie = movie;
    }

    @Override
    public final void onFailure(Call<ItemResponse> call, Throwable error) {
        StateHolder h = this.host;
        SequenceGuard guard = (SequenceGuard) ((PlaybackSettings) h.secondary).requestGuard;
        long id = this.requestId;
        // A newer request makes this one stale, so its result must not overwrite the screen.
        if (!guard.isCurrent(id)) {
            return;
        }
        Activity activity = (InfoActivity) h.primary;
        if (activity.isFinishing() || activity.isDestroyed() || call.isCanceled()) {
            return;
        }
        BooleanCallback booleanCallback = this.resultListener;
        if (booleanCallback != null) {
            // The listener hears false before the fallback is tried, even if a fallback movie then
            // shows.
            booleanCallback.onResult(false);
        }
        InfoActivity infoActivity = (InfoActivity) h.tertiary;
        infoActivity.showLoading(false);
        // When bindInfo manages to show the fallback movie, no error is logged or shown.
        if (!call.isCanceled() && h.bindInfo(this.movie, this.resumeFromHistory)) {
            return;
        }
        error.getLocalizedMessage();
        Object[] args = new Object[0];
        LogHolder.DebugLog.getClass();
        CallbackHandler.logError(args);
        Snackbar.make(infoActivity.infoView.activity.findViewById(android.R.id.content), "getMovie Info error! ", 0).show();
    }

    @Override
    public final void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
        StateHolder h = this.host;
        SequenceGuard guard = (SequenceGuard) ((PlaybackSettings) h.secondary).requestGuard;
        long id = this.requestId;
        if (!guard.isCurrent(id)) {
            return;
        }
        InfoActivity activity = (InfoActivity) h.primary;
        if (activity.isFinishing() || activity.isDestroyed() || call.isCanceled()) {
            return;
        }
        ItemResponse itemResponse = (ItemResponse) response.body();
        // A body for a different movie id is dropped without notifying the listener or hiding the
        // loading state; a body with a null item falls through to the error branch.
        if (itemResponse != null && itemResponse.getItem() != null && !Integer.valueOf(this.movieId).equals(itemResponse.getItem().getId())) {
            return;
        }
        okhttp3.Response requestResult = response.raw();
        boolean successful = requestResult.isSuccessful();
        InfoActivity infoActivity = (InfoActivity) h.tertiary;
        BooleanCallback booleanCallback = this.resultListener;
        boolean resume = this.resumeFromHistory;
        // An unsuccessful HTTP status, a null body and a null item are all handled the same way.
        if (!successful || itemResponse == null || itemResponse.getItem() == null) {
            Object[] args = {requestResult.message()};
            LogHolder.DebugLog.getClass();
            CallbackHandler.logError(args);
            infoActivity.showLoading(false);
            // If the fallback movie binds, the listener gets false and no dialog appears;
            // otherwise the listener still gets false and an info dialog is shown while the
            // activity is alive.
            if (h.bindInfo(this.movie, resume)) {
                if (booleanCallback != null) {
                    booleanCallback.onResult(false);
                    return;
                }
                return;
            }
            if (booleanCallback != null) {
                booleanCallback.onResult(false);
            }
            if (!activity.isFinishing()) {
                DialogUtils.showInfo(activity, "Фильм не обнаружен или сервер недоступен!");
            }
            infoActivity.showLoading(false);
            return;
        }
        PlaybackSettings playbackSettings = (PlaybackSettings) h.secondary;
        if (((ContentState) playbackSettings.content) != null && !activity.isFinishing()) {
            ((ContentState) playbackSettings.content).item = itemResponse.getItem();
        }
        MediaItem3 item = itemResponse.getItem();
        Context applicationContext = activity.getApplicationContext();
        if (applicationContext != null && item != null && item.getId() != null) {
            if (item.getVideos() != null) {
                for (Video video : item.getVideos()) {
                    // A video with status 1 is reset to status 0 when its saved time, in seconds
                    // and scaled to milliseconds, counts as finished for key "<id>_v<number>";
                    // e.g. item 42, video 3 and time 120 check "42_v3" at 120000 ms.
                    if (video.getNumber() != null && video.getWatching() != null && video.getWatching().getTime() != null && Integer.valueOf(1).equals(video.getWatching().getStatus()) && AppUtils.isPlaybackFinished(applicationContext, item.getId() + "_v" + video.getNumber(), video.getWatching().getTime().intValue() * 1000L)) {
                        video.getWatching().setStatus(0);
                    }
                }
            }
            if (item.getSeasons() != null) {
                for (Season season : item.getSeasons()) {
                    if (season.getEpisodes() != null) {
                        for (MediaItem4 mediaItem4 : season.getEpisodes()) {
                            // Episodes get the same reset, keyed by PlaybackUtils.buildEpisodeKey.
                            if (mediaItem4.getNumber() != null && mediaItem4.getWatching() != null && mediaItem4.getWatching().getTime() != null && Integer.valueOf(1).equals(mediaItem4.getWatching().getStatus()) && AppUtils.isPlaybackFinished(applicationContext, PlaybackUtils.buildEpisodeKey(item, season, mediaItem4), mediaItem4.getWatching().getTime().intValue() * 1000L)) {
                                mediaItem4.getWatching().setStatus(0);
                            }
                        }
                    }
                }
            }
        }
        ContentState contentState = (ContentState) playbackSettings.content;
        if (contentState != null) {
            contentState.item = item;
        }
        // Images, history and sync are handled before the listener hears true.
        AppUtils.cacheItemImages(activity.getApplicationContext(), item);
        RecentListCache.saveHistoryItem(activity.getApplicationContext(), item);
        HistorySyncWorker.enqueueSync(activity.getApplicationContext());
        if (booleanCallback != null) {
            booleanCallback.onResult(true);
        }
        EpisodeUrlParser episodeUrlParser = (EpisodeUrlParser) playbackSettings.urlParser;
        // A non-zero itemId means coordinates were parsed, and -1 marks a missing value: a serial
        // defaults to season 1 episode 1, and anything else defaults to part 1.
        if (episodeUrlParser.itemId != 0) {
            if (PlaybackUtils.isSerial(item)) {
                if (episodeUrlParser.season == -1 || episodeUrlParser.episode == -1) {
                    episodeUrlParser.season = 1;
                    episodeUrlParser.episode = 1;
                }
            } else if (episodeUrlParser.part == -1) {
                episodeUrlParser.part = 1;
            }
            if (PlaybackUtils.isSerial(item)) {
                EpisodeUrlParser episodeUrlParser2 = (EpisodeUrlParser) playbackSettings.urlParser;
                int seasonNumber = episodeUrlParser2.season;
                int episodeNumber = episodeUrlParser2.episode;
                List episodes = null;
                // episodes ends null when there are no seasons, the season number exceeds the
                // season count, the season has no episode list or the episode exceeds its size;
                // e.g. S2E5 against a second season of 4 episodes yields null and the dialog.
                if (PlaybackUtils.isSerial(item) && item.getSeasons() != null && seasonNumber <= item.getSeasons().size() && (episodes = ((Season) item.getSeasons().get(seasonNumber - 1)).getEpisodes()) != null && episodeNumber > episodes.size()) {
                    episodes = null;
                }
                if (episodes == null) {
                    // The dialog names the episode as S<season>E<episode> from the parser values.
                    DialogUtils.showInfo(activity, "Эпизод S" + ((EpisodeUrlParser) playbackSettings.urlParser).season + "E" + ((EpisodeUrlParser) playbackSettings.urlParser).episode + " не обнаружен! Возможно, он находится в обработке.");
                }
            }
        }
        // Preloading happens only when resuming and the item either lacks an imdb value, has a
        // non-zero one, or has a non-empty poster URL.
        if (resume && (item.getImdb() == null || item.getImdb().intValue() != 0 || (item.getPosters() != null && !TextUtils.isEmpty(item.getPosters().getUrl())))) {
            infoActivity.headerBinder.preload(item);
        }
        infoActivity.headerBinder.bind(item);
        infoActivity.infoView.refresh(resume);
        Pair pair = PlaybackUtils.getEpisodeRange(item);
        String quality = item.getQuality();
        int resolution;
        // Only all-digit quality strings count: "2160" gives 2160, while "HD" or an empty string
        // gives 0.
        if (!TextUtils.isEmpty(quality) && TextUtils.isDigitsOnly(quality)) {
            resolution = Integer.parseInt(quality);
        } else {
            resolution = 0;
        }
        Object[] args2 = {resolution, pair.second};
        LogHolder.DebugLog.getClass();
        CallbackHandler.logVerbose(args2);
        // The 4K prompt appears only for a 2160 item above pair.second, when the "4k" preference
        // is unset or false and the activity is alive; PreferenceClickListener receives the
        // preferences.
        if (resolution == 2160 && resolution > ((Integer) pair.second).intValue()) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            if (!defaultSharedPreferences.getBoolean("4k", false) && !activity.isFinishing()) {
                DialogUtils.showChoice(activity, activity.getResources().getString(R.string.uhd_prompt_title), activity.getResources().getString(R.string.uhd_prompt_message), activity.getResources().getString(R.string.uhd_prompt_enable), activity.getResources().getString(R.string.dialog_cancel), new PreferenceClickListener(defaultSharedPreferences));
            }
        }
        // Progress and loading are cleared last, after all binding is done.
        View view = infoActivity.infoView.views.progress;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        infoActivity.showLoading(false);
    }
}
