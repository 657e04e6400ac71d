/*
 * Shows a grid of collections loaded page by page from the API, with a spinner that picks the sort
 * order. onCreate wires the views and listeners and takes the shared App session state. loadPage
 * sends one request per page, records the page in that state's loaded set and keeps the call for
 * onDestroy to cancel. loadAdjacentPages turns a few positions into pages through the state's
 * pageOf and requests only pages not yet recorded.
 */
package watch.kino.activity;

import app.filter.MultiModeHandler;

import tasks.RefreshTask;

import retrofit2.Call;

import app.listeners.CollectionsRefreshListener;
import app.listeners.ItemClickHandler;
import app.listeners.ScrollListener;
import app.listeners.SelectionListener;
import app.listeners.SortingSelectListener;

import app.kino.ui.PosterAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import app.util.AppUtils;
import app.util.LoadingIndicators;
import app.util.PlaybackUtils;

import app.logging.DebugLog;

import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaListResponse;
import watch.kino.model.PlaybackSession;
import watch.kino.model.ShowState;

public class CollectionsActivity extends AppCompatActivity {
    public ApiInterface api;
    public ShowState watchState;

    @Nullable
    public PosterAdapter collectionsAdapter;
    /**
     * Every call started by loadPage is added here and stays until onDestroy cancels all of them
     * and empties the list.
     */
    public final ArrayList<Call> pendingRequests = new ArrayList<>();

    // Views
    public Toolbar toolbar;
    public GridView gridView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public AVLoadingIndicatorView loadingIndicator;

    public Spinner sortSpinner;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        gridView = findViewById(R.id.media_gridview);
        loadingIndicator = findViewById(R.id.progress_bar);
        sortSpinner = findViewById(R.id.sortSpinner);
        toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        // Set up the action bar.
        AppUtils.setNavigationBarBlack(this);
        setSupportActionBar(toolbar);
        ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setDisplayShowTitleEnabled(false);
            appBar.setDisplayHomeAsUpEnabled(true);
        }

        api = App.getApiService();
        watchState = App.getSession();

        // Session details are read for the debug log.
        PlaybackSession session = App.getRepository(getApplicationContext());
        session.getTitle();
        new Date(session.getPosition()).toString();
        DebugLog.log(new Object[0]);

        swipeRefreshLayout.setOnRefreshListener(new CollectionsRefreshListener(this ));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The sort keys and the spinner labels below are matched by position (views,
        // subscriptions, update, date added), so both arrays must keep the same order and length.
        final String[] sortingVariants = new String[]{
                "views-",
                "watchers-",
                "updated-",
                "created-",
        };
        // The last chosen position comes from preferences, with 0 (the first key) as default, and
        // is applied only after the sorting listener is attached.
        int sortPos = prefs.getInt("collection_sorting_pos", 0);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
                R.layout.spinner, new CharSequence[]{
                "По просмотрам",
                "По подпискам",
                "По обновлению",
                "По дате добавления"
        });
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        sortSpinner.setAdapter(adapter);
        sortSpinner.setOnItemSelectedListener(new SortingSelectListener(this, sortingVariants, prefs, 0));
        sortSpinner.setSelection(sortPos);

        LoadingIndicators.applyRandomStyle(this, loadingIndicator);
        LoadingIndicators.scheduleHide(loadingIndicator);

        gridView.setOnItemClickListener( new ItemClickHandler(this, 2));
        gridView.setTag(R.id.grid_view_item_size_tag, 1.03f);
        AppUtils.setupListFocus(gridView, new SelectionListener(this, 1));
        gridView.setOnScrollListener(new ScrollListener(this, 1));
        AppUtils.checkUpdateOnStart(this);
        registerForContextMenu(gridView);
    }

    @Override
    public final void onDestroy() {
        // Every stored call is cancelled, even one that already finished, before the list is
        // emptied and the grid's click listener and adapter are detached.
        for (Call pendingRequest : pendingRequests) {
            pendingRequest.cancel();
        }
        pendingRequests.clear();
        if (gridView != null) {
            gridView.setOnItemClickListener(null);
            gridView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved under a key other than the preference key, so recreation restores
        // the on-screen choice from the bundle.
        outState.putInt("sort_selection_pos", sortSpinner.getSelectedItemPosition());
    }

    @Override
    public final void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sortSpinner.setSelection(savedInstanceState.getInt("sort_selection_pos", 0));
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("GestureBackNavigation")
    @Override
    public final void onBackPressed() {
        // Back from a scrolled grid scrolls smoothly to the top and posts a RefreshTask to run
        // afterwards; only a grid already at position 0 leaves the screen.
        if (gridView.getFirstVisiblePosition() != 0) {
            gridView.smoothScrollToPosition(0);
            gridView.post(new RefreshTask(this, 5));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // PlaybackUtils.onPlayerResult gets each result first, with null as its last argument; the
        // base class sees the result only when that call returns false.
        if (!PlaybackUtils.onPlayerResult(this, requestCode, resultCode, data, null))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public final void loadPage(int pageIndex, String order) {
        LoadingIndicators.scheduleHide(loadingIndicator);
        final long startTime = System.currentTimeMillis();
        // The page is marked loaded before the request goes out, so a loadAdjacentPages call made
        // while this request is in flight skips it.
        watchState.getLoadedPages().add(pageIndex);
        Call<MediaListResponse> call = api.getCollections(order, pageIndex);
        pendingRequests.add(call);
        call.enqueue(new MultiModeHandler(this, pageIndex, startTime, 5));
    }

    /**
     * Collects selectedPos, visibleItemCount, visibleItemCount + 1 and selectedPos - 1 clamped at
     * 0 in a set, so repeats collapse. For example, 10 and 12 give {10, 12, 13, 9}, while 0 and 0
     * give {0, 1}. Each value is mapped by pageOf, and any page missing from the loaded set is
     * requested with the views prefix as order. Because loadPage records a page at once, two
     * values on the same page request it once.
     */
    public static void loadAdjacentPages(@NonNull CollectionsActivity activity, int selectedPos, int visibleItemCount) {
        int selectedPage = visibleItemCount + 1;
        int prevPage = (selectedPos > 0 ? selectedPos - 1 : 0);
        HashSet<Integer> pages = new HashSet<>();
        pages.add(selectedPos);
        pages.add(visibleItemCount);
        pages.add(selectedPage);
        pages.add(prevPage);
        for (int p : pages) {
            int page = activity.watchState.pageOf(p);
            if (!activity.watchState.getLoadedPages().contains(page)) {
                activity.loadPage(page, activity.watchState.getViewsPrefix());
            }
        }
    }
}
