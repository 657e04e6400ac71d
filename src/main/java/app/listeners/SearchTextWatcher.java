/*
 * Switches the search screen toward its history as the user types: a blank or whitespace-only
 * field brings the history back, and any other text hides it.
 */
package app.listeners;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;

import watch.kino.activity.SearchActivity;

public final class SearchTextWatcher implements TextWatcher {
	public final SearchActivity activity;

	public SearchTextWatcher(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	/**
	 * Only onTextChanged acts; TextWatcher requires this method and beforeTextChanged as well.
	 */
	public final void afterTextChanged(Editable editable) {
	}

	public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		if (charSequence.toString().trim().isEmpty()) {
			int defaultPage = SearchActivity.DEFAULT_PAGE;
			this.activity.showHistory();
			return;
		}
		this.activity.historyView.setVisibility(View.GONE);
	}
}
