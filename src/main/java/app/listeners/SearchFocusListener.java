/*
 * Shows the soft keyboard when focus moves onto the search view and hides it when focus leaves.
 */
package app.listeners;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import watch.kino.activity.SearchActivity;

public final class SearchFocusListener implements View.OnFocusChangeListener {
	public final SearchActivity activity;

	public SearchFocusListener(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final void onFocusChange(View view, boolean hasFocus) {
		SearchActivity searchActivity = this.activity;
		InputMethodManager inputMethodManager = (InputMethodManager)searchActivity.getSystemService("input_method");
		// The branch tests searchInput's focus, not the hasFocus argument, so the keyboard is
		// shown for the passed view only while searchInput is focused.
		if (searchActivity.searchInput.hasFocus()) {
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(view, 0);
			}
			searchActivity.titleView.setText((CharSequence)"\u041f\u041e\u0418\u0421\u041a");
			return;
		}
		// Without an input service, hiding is skipped.
		if (inputMethodManager == null) return;
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
