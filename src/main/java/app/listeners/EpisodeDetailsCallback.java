/*
 * Serves the episode screen both as the Retrofit callback for the show-details request and as the
 * handler for season tabs. A response is accepted only for the activity's current pendingCall. Its
 * per-season watch progress and per-episode watching state are copied onto the show already on
 * screen, and then the season tabs and the episode list are refreshed. A long press builds a
 * two-button dialog whose buttons use AvatarDialogClickListener in season mode to send the chosen
 * status.
 */
package app.listeners;

import app.logging.DebugLog;
import app.ui.CallbackHandler;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import listeners.SeasonCallbacks;
import watch.kino.activity.EpisodeActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.Season;

public final class EpisodeDetailsCallback implements Callback, SeasonCallbacks {
	public final EpisodeActivity activity;

	public EpisodeDetailsCallback(EpisodeActivity episodeActivity) {
		this.activity = episodeActivity;
	}

	@Override
	public void onFailure(Call apiCall, Throwable throwable) {
		EpisodeActivity episodeActivity = this.activity;
		// A failure is logged, and pendingCall cleared, only for the request still tracked there
		// and not cancelled; stale or cancelled calls are ignored.
		if (apiCall == episodeActivity.pendingCall && !apiCall.isCanceled()) {
			episodeActivity.pendingCall = null;
			Object[] logArgs = new Object[]{};
			DebugLog.INSTANCE.getClass();
			CallbackHandler.logInfo(logArgs);
		}
	}

	// Переносит прогресс просмотра из свежих данных в отображаемые сезоны
	@Override
	public void onResponse(Call apiCall, Response apiResponse) {
		EpisodeActivity episodeActivity = this.activity;
		// A response from a replaced or cancelled call, or one that arrives after the activity is
		// finishing or destroyed, is dropped without touching pendingCall.
		if (apiCall != episodeActivity.pendingCall || apiCall.isCanceled() || episodeActivity.isFinishing() || episodeActivity.isDestroyed()) return;
		episodeActivity.pendingCall = null;
		ItemResponse itemResponse = (ItemResponse)apiResponse.body();
		if (!apiResponse.raw().isSuccessful()) return;
		if (itemResponse == null) return;
		MediaItem3 show = episodeActivity.show;
		MediaItem3 loaded = itemResponse.getItem();
		// Data is merged only when both items exist and carry the same id, so a response for
		// another show cannot overwrite this one.
		if (show == null) return;
		if (loaded == null) return;
		if (show.getId() == null) return;
		if (!show.getId().equals(loaded.getId())) return;
		if (show.getSeasons() == null) return;
		if (loaded.getSeasons() == null) return;
		for (Season alteredSeason : show.getSeasons()) {
			for (Season season : loaded.getSeasons()) {
				if (!alteredSeason.getNumber().equals(season.getNumber())) continue;
				alteredSeason.setWatchProgress(season.getWatchProgress());
				if (alteredSeason.getEpisodes() != null && season.getEpisodes() != null) {
					for (MediaItem4 episode : alteredSeason.getEpisodes()) {
						for (MediaItem4 mediaItem4 : season.getEpisodes()) {
							if (episode.getNumber() == null) continue;
							if (!episode.getNumber().equals(mediaItem4.getNumber())) continue;
							episode.setWatching(mediaItem4.getWatching());
							break;
						}
					}
					// After the matching loaded season's episodes are merged, the search over
					// loaded seasons stops. When either episode list is null, the search goes on
					// through the other loaded seasons.
					break;
				}
			}
		}
		if (episodeActivity.navigator != null) {
			for (Season season : episodeActivity.show.getSeasons()) {
				episodeActivity.navigator.updateSeasonTab(season);
			}
		}
		episodeActivity.episodeAdapter.notifyDataSetChanged();
	}

	// A season tab was picked: its episodes are shown.
	@Override
	public void onSeasonClick(Season season) {
		this.activity.showEpisode(season);
	}

	// A long press offers to mark the whole season watched (1) or unwatched (0).
	@Override
	public boolean onSeasonLongClick(Season season) {
		EpisodeActivity episodeActivity = this.activity;
		// Returning false leaves the long press unconsumed, and no dialog is shown.
		if (episodeActivity.isFinishing() || episodeActivity.show == null || episodeActivity.show.getId() == null) return false;
		LinearLayout choices = new LinearLayout(episodeActivity);
		choices.setOrientation(LinearLayout.VERTICAL);
		AlertDialog dialog = new AlertDialog.Builder(episodeActivity).setView(choices).create();
		String[] labels = {"Отметить сезон просмотренным", "Снять отметку просмотра"};
		int[] statuses = {1, 0};
		for (int i = 0; i < 2; i++) {
			Button button = new Button(episodeActivity);
			button.setText(labels[i]);
			button.setOnClickListener(new AvatarDialogClickListener(episodeActivity, dialog, season, statuses[i]));
			choices.addView(button);
		}
		dialog.show();
		return true;
	}
}
