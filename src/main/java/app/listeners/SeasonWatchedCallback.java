package app.listeners;

import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.activity.EpisodeActivity;
import watch.kino.model.MediaItem4;
import watch.kino.model.Season;
import watch.kino.model.WatchProgress;
import watch.kino.model.WatchStatusResponse;

/**
 * Result of marking a whole season watched (status 1) or unwatched (0): on success every episode
 * of the season takes the status and the season tab and list are redrawn.
 */
public final class SeasonWatchedCallback implements Callback<WatchStatusResponse> {
    public final int status;
    public final EpisodeActivity activity;
    public final Season season;

    public SeasonWatchedCallback(int status, EpisodeActivity activity, Season season) {
        this.status = status;
        this.activity = activity;
        this.season = season;
    }

    @Override
    public void onResponse(Call<WatchStatusResponse> call, Response<WatchStatusResponse> response) {
        // The next long-press may send again.
        activity.isResumed = false;
        if (!response.isSuccessful() || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (season.getEpisodes() != null) {
            for (MediaItem4 episode : season.getEpisodes()) {
                if (episode.getWatching() == null) {
                    episode.setWatching(new WatchProgress());
                }
                episode.getWatching().setStatus(status);
            }
        }
        if (activity.navigator != null) {
            activity.navigator.updateSeasonTab(season);
        }
        if (activity.episodeAdapter != null) {
            activity.episodeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Call<WatchStatusResponse> call, Throwable t) {
        activity.isResumed = false;
        if (!activity.isFinishing()) {
            Toast.makeText(activity, "Не удалось изменить отметку просмотра", Toast.LENGTH_SHORT).show();
        }
    }
}
