/*
 * Handles the filter screen's two buttons, which both write to the static
 * FilterActivity.filterState, so the change outlives this screen. Both then close the screen with
 * result -1 (RESULT_OK) and an empty Intent. Action 0 switches the filter on and copies each
 * spinner's selected position and the checkbox state into that state. Any other action only
 * switches the filter off and leaves the stored positions as they were.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import watch.kino.activity.FilterActivity;
import watch.kino.filter.ContentFilter;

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
				// Each field receives a spinner's position index, not the value it shows, so an
				// index only makes sense against that spinner's item list; a spinner with nothing
				// selected gives -1.
				state.enabled = true;
				state.typeIndex = filterActivity.typeSpinner.getSelectedItemPosition();
				FilterActivity.filterState.sortIndex = filterActivity.genreSpinner.getSelectedItemPosition();
				FilterActivity.filterState.yearFrom = filterActivity.countrySpinner.getSelectedItemPosition();
				FilterActivity.filterState.yearTo = filterActivity.sortSpinner.getSelectedItemPosition();
				FilterActivity.filterState.ratingTo = filterActivity.yearFromSpinner.getSelectedItemPosition();
				FilterActivity.filterState.kinopoiskFrom = filterActivity.yearToSpinner.getSelectedItemPosition();
				FilterActivity.filterState.statusIndex = filterActivity.kinopoiskMinSpinner.getSelectedItemPosition();
				FilterActivity.filterState.countryIndex = filterActivity.kinopoiskMaxSpinner.getSelectedItemPosition();
				FilterActivity.filterState.viewsFrom = filterActivity.imdbMinSpinner.getSelectedItemPosition();
				FilterActivity.filterState.viewsTo = filterActivity.imdbMaxSpinner.getSelectedItemPosition();
				FilterActivity.filterState.kinopoiskTo = filterActivity.qualitySpinner.getSelectedItemPosition();
				FilterActivity.filterState.genreIndex = filterActivity.audioSpinner.getSelectedItemPosition();
				FilterActivity.filterState.sortOrder = filterActivity.subtitleSpinner.getSelectedItemPosition();
				FilterActivity.filterState.ratingFrom = filterActivity.statusSpinner.getSelectedItemPosition();
				FilterActivity.filterState.pageIndex = filterActivity.languageSpinner.getSelectedItemPosition();
				FilterActivity.filterState.pageSize = filterActivity.extraSpinner.getSelectedItemPosition();
				FilterActivity.filterState.periodIndex = filterActivity.sourceSpinner.getSelectedItemPosition();
				FilterActivity.filterState.hasMore = filterActivity.checkBox.isChecked();
				// Both paths return the same result code, so the code alone does not tell apply
				// from reset; filterState.enabled does.
				filterActivity.setResult(-1, new Intent());
				filterActivity.finish();
				return;
			}
			default:
				break;
		}
		ContentFilter filter = FilterActivity.filterState;
		filterActivity.getClass();
		FilterActivity.filterState.enabled = false;
		filterActivity.setResult(-1, new Intent());
		filterActivity.finish();
	}
}
