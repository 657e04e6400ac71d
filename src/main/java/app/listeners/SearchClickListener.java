/*
 * Handles three search-screen buttons by action: 0 deletes the saved query history and reloads the
 * history view, 1 empties the search field, and any other value submits the current query.
 */
package app.listeners;

import android.view.View;

import watch.kino.activity.SearchActivity;

public final class SearchClickListener implements View.OnClickListener {
	public final int action;
	public final SearchActivity activity;

	public SearchClickListener(SearchActivity searchActivity, int action) {
		this.action = action;
		this.activity = searchActivity;
	}

	public final void onClick(View view) {
		switch (this.action) {
		case 0: {
			SearchActivity searchActivity = this.activity;
			int defaultPage = SearchActivity.DEFAULT_PAGE;
			searchActivity.getClass();
			// Mode 0 is MODE_PRIVATE; removing the queries key leaves any other keys in the
			// search_history file in place.
			searchActivity.getSharedPreferences("search_history", 0).edit().remove("queries").apply();
			searchActivity.loadHistory();
			return;
		}
		case 1:
			((SearchActivity)this.activity).searchInput.setText((CharSequence)"");
			return;
		default:
			int defaultPage = SearchActivity.DEFAULT_PAGE;
			((SearchActivity)this.activity).submitQuery();
			return;
		}
	}
}
