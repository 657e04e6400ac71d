/*
 * Keeps the episode screen's compact mode in step with a checkbox: each change is stored on the
 * activity, saved under episode_compact_mode and pushed to the episode adapter and the playback
 * controller.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.kino.ui.EpisodeAdapter2;
import app.util.EpisodeDetailsController;
import watch.kino.activity.EpisodeActivity;

/**
 * Листенер переключения компактного режима.
 */
public final class EpisodeCompactModeListener implements CompoundButton.OnCheckedChangeListener {

	public final EpisodeActivity activity;
	public final SharedPreferences preferences;

	public EpisodeCompactModeListener(EpisodeActivity episodeActivity, SharedPreferences sharedPreferences) {
		this.activity = episodeActivity;
		this.preferences = sharedPreferences;
	}

	public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		this.activity.compactMode = checked;
		this.preferences.edit().putBoolean("episode_compact_mode", checked).apply();
		EpisodeAdapter2 episodeAdapter2 = this.activity.episodeAdapter;
		// The adapter is redrawn only when its expanded flag actually differs, so repeating the
		// same value costs no refresh; a null adapter fails the instanceof test and is skipped.
		if (episodeAdapter2 instanceof EpisodeAdapter2 && episodeAdapter2.expanded != checked) {
			episodeAdapter2.expanded = checked;
			episodeAdapter2.notifyDataSetChanged();
		}
		EpisodeDetailsController controller = this.activity.playbackController;
		if (controller != null) {
			controller.setAutoScrollPaused(checked);
		}
	}
}
