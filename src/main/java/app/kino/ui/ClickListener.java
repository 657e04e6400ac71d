package app.kino.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import app.util.AppUtils;
import watch.kino.activity.SearchActivity;

public final class ClickListener
        implements View.OnClickListener {
    public final FocusChangeListener owner;
    public final String query;
    public final int state;

    public ClickListener(FocusChangeListener activity, String query, int state) {
        this.state = state;
        this.owner = activity;
        this.query = query;
    }

    @Override
    public void onClick(View view) {
        String query = this.query;
        FocusChangeListener owner = this.owner;
        switch (state) {
            case 0:
                SearchActivity activity = (SearchActivity) owner.parent.context;
                AppUtils.addSearchQuery(activity, query);
                activity.refreshHistory();
                activity.searchInput.setText(query);
                activity.searchInput.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
                }
                activity.search(1, query, true);
                return;
            default:
                SearchActivity activity2 = (SearchActivity) owner.parent.context;
                ArrayList<String> history = AppUtils.getSearchHistory(activity2);
                history.remove(query);
                SharedPreferences.Editor editor = activity2.getSharedPreferences("search_history", 0).edit();
                String joined = TextUtils.join("\u0001", history);
                editor.putString("queries", joined).apply();
                activity2.refreshHistory();
                return;
        }
    }
}
