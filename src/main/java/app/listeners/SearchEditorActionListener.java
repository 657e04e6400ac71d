/*
 * Starts a search from the keyboard's search key: it drops focus from the search field, hides the
 * soft keyboard and asks the activity for page 1 of the trimmed query.
 */
package app.listeners;

import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import watch.kino.activity.SearchActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	public final SearchActivity activity;
	public final InputMethodManager inputMethodManager;

	public SearchEditorActionListener(SearchActivity searchActivity, InputMethodManager inputMethodManager) {
		this.activity = searchActivity;
		this.inputMethodManager = inputMethodManager;
	}

	public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		// 3 — действие поиска на клавиатуре (IME_ACTION_SEARCH)
		if (actionId == 3) {
			SearchActivity searchActivity = this.activity;
			searchActivity.searchInput.clearFocus();
			InputMethodManager inputMethodManager = this.inputMethodManager;
			IBinder iBinder = searchActivity.searchInput.getWindowToken();
			inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
			// Because of the trim, a query of only spaces reaches search as an empty string.
			String query = searchActivity.searchInput.getText().toString().trim();
			searchActivity.search(1, query, true);
			return true;
		}
		// Other actions return false, so the field's default handling still runs for them.
		return false;
	}
}
