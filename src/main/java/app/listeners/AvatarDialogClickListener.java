/*
 * Handles a tap on a dialog's choice button in one of two modes, fixed by which constructor built
 * it. In mode 0 it closes the dialog and asks the API to toggle the watched status of a whole
 * season, with avatarId carrying that status. In mode 1 it stores a chosen avatar number in the
 * default shared preferences, closes the dialog and then runs the EventTask held in payload. The
 * payload field holds a Season in mode 0 and an EventTask in mode 1, and onClick casts it to
 * match.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.video.EventTask;
import watch.kino.activity.EpisodeActivity;
import watch.kino.api.ApiInterface;
import watch.kino.model.Season;

public final class AvatarDialogClickListener implements View.OnClickListener {
	/**
	 * 0 selects the season-status action and 1 the avatar action; any value other than 0 takes the
	 * avatar path.
	 */
	public final int mode;
	public final AppCompatActivity context;
	public final int avatarId;
	public final Dialog dialog;
	public final Object payload;

	public AvatarDialogClickListener(AppCompatActivity appCompatActivity, int avatarId, Dialog dialog, EventTask eventTask) {
		this.mode = 1;
		this.context = appCompatActivity;
		this.avatarId = avatarId;
		this.dialog = dialog;
		this.payload = eventTask;
	}

	public AvatarDialogClickListener(EpisodeActivity episodeActivity, Dialog dialog, Season season, int avatarId) {
		this.mode = 0;
		this.context = episodeActivity;
		this.dialog = dialog;
		this.payload = season;
		this.avatarId = avatarId;
	}

	public final void onClick(View view) {
		Object payload = this.payload;
		Dialog dialog = this.dialog;
		int avatarId = this.avatarId;
		Context context = this.context;
		switch (this.mode) {
			case 0: {
				int defaultSelection = EpisodeActivity.DEFAULT_SELECTION;
				EpisodeActivity episodeActivity = (EpisodeActivity)context;
				episodeActivity.getClass();
				dialog.dismiss();
				// The isResumed flag blocks a second request: once it is set here, further taps
				// return without calling the API.
				if (episodeActivity.isResumed) return;
				episodeActivity.isResumed = true;
				ApiInterface apiInterface = episodeActivity.api;
				int showId = episodeActivity.show.getId();
				Season season = (Season)payload;
				apiInterface.toggleWatchingInfoSerial(showId, season.getNumber(), avatarId).enqueue(new SeasonWatchedCallback(avatarId, episodeActivity, season));
				return;
			}
			default:
				break;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		// Недопустимый номер аватара сбрасывается в -1
		if (avatarId >= 0 && avatarId < 34) {
			editor.putInt("pixel_avatar", avatarId);
		} else {
			editor.putInt("pixel_avatar", -1);
		}
		editor.apply();
		dialog.dismiss();
		((EventTask)payload).run();
	}
}
