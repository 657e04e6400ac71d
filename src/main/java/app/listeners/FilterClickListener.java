package app.listeners;

import android.content.Intent;
import android.view.View;

import watch.kino.activity.FilterActivity;
import watch.kino.filter.ContentFilter;

/**
 * action 0 applies the form to the static, shared filterState. Any other action turns the filter
 * off but keeps the stored positions.
 */
public final class FilterClickListener implements View.OnClickListener {
	public final int action;
	public final FilterActivity activity;

	public FilterClickListener(FilterActivity filterActivity, int action) {
		this.action = action;
		this.activity = filterActivity;
	}

	public final void onClick(View view) {
		FilterActivity filterActivity = this.activity;
		switch (this.action) {
			case 0: {
				ContentFilter filter = FilterActivity.filterState;
				filterActivity.getClass();
				// Переносит выбранные значения всех полей в общий фильтр
				ContentFilter state = FilterActivity.filterState;
				// Spinner positions (indices, not values) are stored, so the spinner lists must
				// keep the same order wherever these positions are read back.
				state.enabled = true;
				state.typePosition = filterActivity.typeSpinner.getSelectedItemPosition();
				FilterActivity.filterState.genrePosition = filterActivity.genreSpinner.getSelectedItemPosition();
				FilterActivity.filterState.countryPosition = filterActivity.countrySpinner.getSelectedItemPosition();
				FilterActivity.filterState.sortPosition = filterActivity.sortSpinner.getSelectedItemPosition();
				FilterActivity.filterState.yearFromPosition = filterActivity.yearFromSpinner.getSelectedItemPosition();
				FilterActivity.filterState.yearToPosition = filterActivity.yearToSpinner.getSelectedItemPosition();
				FilterActivity.filterState.ratingFromPosition = filterActivity.ratingFromSpinner.getSelectedItemPosition();
				FilterActivity.filterState.ratingToPosition = filterActivity.ratingToSpinner.getSelectedItemPosition();
				FilterActivity.filterState.imdbFromPosition = filterActivity.imdbFromSpinner.getSelectedItemPosition();
				FilterActivity.filterState.imdbToPosition = filterActivity.imdbToSpinner.getSelectedItemPosition();
				FilterActivity.filterState.qualityPosition = filterActivity.qualitySpinner.getSelectedItemPosition();
				FilterActivity.filterState.audioPosition = filterActivity.audioSpinner.getSelectedItemPosition();
				FilterActivity.filterState.subtitlesPosition = filterActivity.subtitlesSpinner.getSelectedItemPosition();
				FilterActivity.filterState.durationPosition = filterActivity.durationSpinner.getSelectedItemPosition();
				FilterActivity.filterState.orderPosition = filterActivity.orderSpinner.getSelectedItemPosition();
				FilterActivity.filterState.statusPosition = filterActivity.statusSpinner.getSelectedItemPosition();
				FilterActivity.filterState.agePosition = filterActivity.ageSpinner.getSelectedItemPosition();
				FilterActivity.filterState.hideWatched = filterActivity.hideWatchedCheck.isChecked();
				// Both branches return -1 (Activity.RESULT_OK), so the caller sees success whether
				// the filter was applied or reset.
				filterActivity.setResult(-1, new Intent());
				filterActivity.finish();
				return;
			}
			default:
				break;
		}
		ContentFilter filter = FilterActivity.filterState;
		filterActivity.getClass();
		// Only the enabled flag is cleared. Reopening the form can therefore restore the last
		// selections.
		FilterActivity.filterState.enabled = false;
		filterActivity.setResult(-1, new Intent());
		filterActivity.finish();
	}
}
