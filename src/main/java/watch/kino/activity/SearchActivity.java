/*
 * Runs the search screen, in two modes: a title search typed by the user, and filter mode, where
 * an "actor" or "director" intent extra lists that person's items page by page. onCreate binds the
 * views and hands this activity to listener and callback objects, which act on it through its
 * public fields and methods. Then it either starts a filter search at once or shows the saved
 * query history. Every request goes through search(), which keeps one Retrofit call in pending and
 * enqueues a SearchResultCallback carrying the page, the start time, the focus flag and the text.
 */
package watch.kino.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import app.kino.ui.PosterAdapter2;
import app.kino.ui.SearchHistoryAdapter;
import app.listeners.ItemClickListener;
import app.listeners.ScrollListener;
import app.listeners.SearchClickListener;
import app.listeners.SearchEditorActionListener;
import app.listeners.SearchFocusListener;
import app.listeners.SearchResultCallback;
import app.listeners.SearchTextWatcher;
import app.util.AppUtils;
import retrofit2.Call;
import watch.kino.App;
import watch.kino.R;
import watch.kino.model.ListResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.ShowState;

/**
 * Search by title, with the history of earlier queries. Started with extra "actor" or "director"
 * it lists that person's items instead (filter mode), page by page.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * First page number; a search for this page counts as a new search and cancels the call still
     * in flight.
     */
    public static final int DEFAULT_PAGE = 1;
    public static int requestCode = 0;
    /**
     * Page size sent only with filter-mode requests; a title search passes its own fixed
     * arguments.
     */
    private static final int PER_PAGE = 20;

    public ShowState state;
    public EditText searchInput;
    public TextView titleView;
    public View historyView;
    public SearchHistoryAdapter historyAdapter;
    public GridView resultsList;
    public PosterAdapter2 resultsAdapter;
    public ArrayList<MediaItem3> results = new ArrayList<>();
    public TextView emptyView;
    public AVLoadingIndicatorView progressView;
    public boolean isLoading;
    public boolean hasMorePages;
    public int currentPage = DEFAULT_PAGE;
    /**
     * Text of the latest search, set before the request goes out so it is already current while
     * loading.
     */
    public String query = "";
    /**
     * Query key of filter mode ("actor" or "director"); null for a title search.
     */
    public String filterKey;
    /**
     * Set only in onCreate, together with filterKey; search() relies on it to allow pages after
     * the first.
     */
    public boolean isFilterMode;
    /**
     * The one call kept per activity; every search replaces it, and onDestroy cancels it.
     */
    private Call<ListResponse> pending;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        AppUtils.setNavigationBarBlack(this);
        state = App.getSession();
        searchInput = findViewById(R.id.search_input);
        titleView = findViewById(R.id.search_title);
        historyView = findViewById(R.id.search_history_box);
        resultsList = findViewById(R.id.search_results);
        emptyView = findViewById(R.id.search_empty);
        progressView = findViewById(R.id.search_progress);

        RecyclerView historyList = findViewById(R.id.search_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new SearchHistoryAdapter(this);
        historyList.setAdapter(historyAdapter);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this, inputManager));
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        // The number tells the shared SearchClickListener class which of the three buttons was
        // pressed.
        findViewById(R.id.search_history_clear).setOnClickListener(new SearchClickListener(this, 0));
        findViewById(R.id.search_clear).setOnClickListener(new SearchClickListener(this, 1));
        findViewById(R.id.search_go).setOnClickListener(new SearchClickListener(this, 2));
        resultsList.setOnItemClickListener(new ItemClickListener(this, 2));
        resultsList.setOnScrollListener(new ScrollListener(this, 3));

        // Actor is checked before director, so if both extras are set only the actor is searched;
        // missing or empty values are skipped.
        for (String key : new String[]{"actor", "director"}) {
            String value = getIntent().getStringExtra(key);
            if (!TextUtils.isEmpty(value)) {
                filterKey = key;
                isFilterMode = true;
                searchInput.setText(value);
                search(DEFAULT_PAGE, value, true);
                // Returning skips showHistory, which would make the history visible again over the
                // first filter results.
                return;
            }
        }
        showHistory();
    }

    public void loadHistory() {
        historyAdapter.setItems(AppUtils.getSearchHistory(this));
    }

    /**
     * Reloads the list contents without changing which views are visible.
     */
    public void refreshHistory() {
        loadHistory();
    }

    /**
     * Shows history in place of both the result grid and the empty-results text.
     */
    public void showHistory() {
        loadHistory();
        resultsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    public void submitQuery() {
        String text = searchInput.getText().toString().trim();
        // After trimming, blank or whitespace-only input sends no request and is not saved to
        // history.
        if (text.isEmpty()) {
            return;
        }
        // The query is stored before the request, so it stays in history even if the request
        // fails.
        AppUtils.addSearchQuery(this, text);
        hideKeyboard();
        search(DEFAULT_PAGE, text, true);
    }

    /**
     * Page 1 starts a new search; a title search has a single page. SearchResultCallback fills the
     * grid and clears isLoading.
     */
    public void search(int page, String text, boolean focusResults) {
        // A title search has no later pages, so a request for page 2 or higher returns at once;
        // filter mode goes on.
        if (page > DEFAULT_PAGE && !isFilterMode) {
            return;
        }
        // Only a page-1 search cancels. A later page just overwrites pending, so a request for
        // page 3 leaves a page-2 call still running.
        if (pending != null && page == DEFAULT_PAGE) {
            pending.cancel();
        }
        isLoading = true;
        query = text;
        historyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        if (isFilterMode) {
            titleView.setText(text);
            // Only "director" chooses searchDirector; any other filterKey, including "actor",
            // chooses searchActor, and both ask for PER_PAGE items of the given page.
            pending = "director".equals(filterKey)
                    ? App.getApiService().searchDirector(text, "-rating", PER_PAGE, page)
                    : App.getApiService().searchActor(text, "-rating", PER_PAGE, page);
        } else {
            pending = App.getApiService().searchItems(text, "title", 200);
        }
        pending.enqueue(new SearchResultCallback(this, page, System.currentTimeMillis(), focusResults, text));
    }

    @Override
    protected void onDestroy() {
        // Stops the network request still in flight before the activity is torn down.
        if (pending != null) {
            pending.cancel();
        }
        super.onDestroy();
    }
}
