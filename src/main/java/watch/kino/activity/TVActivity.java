/*
 * Shows TV channels in a grid. onCreate binds the views and toolbar, takes the shared API client
 * and `ShowState` session from `App`, and wires the click, swipe-refresh and context-menu
 * handlers. It then enqueues the `getTV` request, and its `CallbackHandler` receives this activity
 * and the time the request started. The session's `getFilters` list is the data behind the grid:
 * onRestart re-sorts it in place and refreshes the adapter, and the context menu looks up channels
 * in the same list. Pressing back first scrolls the grid to the top, and only a press at the top
 * leaves the activity.
 */
package watch.kino.activity;

import tasks.RefreshTask;

import app.logging.DebugLog;
import app.ui.CallbackHandler;

import listeners.ChannelComparator;
import app.listeners.ItemClickListener;
import app.listeners.TVRefreshListener;

import adapters.ChannelAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import app.util.LoadingIndicators;

import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.model.PlaybackSession;
import watch.kino.model.ShowState;
import watch.kino.model.VideoSource;

/**
 * The activity instance itself is passed to `ItemClickListener`, `TVRefreshListener`,
 * `CallbackHandler` and `RefreshTask`, which is how they reach these public fields.
 */
public class TVActivity extends AppCompatActivity {
    public ApiInterface api;
    /**
     * Not assigned in this class; onRestart skips re-sorting while it is still null.
     */
    public ChannelAdapter adapter;
    public ShowState channelList;
    public Toolbar toolbar;
    public AVLoadingIndicatorView loadingIndicator;
    public SwipeRefreshLayout swipeRefresh;
    public GridView channelGrid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv);
        channelGrid = findViewById(R.id.grid_view);
        AppUtils.setupListFocus(channelGrid, null);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        TextView channelcount = findViewById(R.id.movies_count);
        toolbar = findViewById(R.id.toolbar);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        
        AppUtils.setNavigationBarBlack(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar1 = getSupportActionBar();
        // `getSupportActionBar` can return null, so the title and Up-arrow settings are only
        // applied when a bar exists.
        if (actionBar1 != null) {
            actionBar1.setDisplayShowTitleEnabled(false);
            actionBar1.setDisplayHomeAsUpEnabled(true);
        }

        api = App.getApiService();
        channelList = App.getSession();
        final PlaybackSession appRepository = App.getRepository(getApplicationContext());

        appRepository.getTitle();
        new Date(appRepository.getPosition()).toString();
        DebugLog.logVerbose();


        LoadingIndicators.applyRandomStyle(this, loadingIndicator);
        LoadingIndicators.scheduleHide(loadingIndicator);

        channelGrid.setOnItemClickListener(new ItemClickListener(this, 3));
        swipeRefresh.setOnRefreshListener(new TVRefreshListener(this));

        AppUtils.checkUpdateOnStart(this);

        registerForContextMenu(channelGrid);

        LoadingIndicators.scheduleHide(loadingIndicator);
        // The timestamp is taken right before the request is enqueued, so the callback gets the
        // moment the request began.
        long currentTimeMillis = System.currentTimeMillis();
        this.api.getTV().enqueue(new CallbackHandler(this, currentTimeMillis, 26));
    }

    @Override
    public final void onBackPressed() {
        // When the grid is scrolled down, back scrolls it to the top, posts `RefreshTask` to run
        // after that, and consumes the press. For example, with item 12 first visible, one press
        // scrolls up and stays; the next press, now at position 0, finishes normally.
        if (this.channelGrid.getFirstVisiblePosition() != 0) {
            DebugLog.logVerbose();
            this.channelGrid.smoothScrollToPosition(0);
            this.channelGrid.post(new RefreshTask(this, 7));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Both checks are needed: the adapter may not exist yet, and the filter list may be
        // absent. The list is sorted in place using the "tv_channels_watched" preferences (mode 0
        // is private). `notifyDataSetChanged` must come after the sort so the grid redraws in the
        // new order, and `setSelection(0)` then shows the top.
        if (adapter != null && channelList.getFilters() != null) {
            List<VideoSource> items = channelList.getFilters();
            SharedPreferences prefs = getSharedPreferences("tv_channels_watched", 0);
            Collections.sort(items, new ChannelComparator(prefs, 0));
            adapter.notifyDataSetChanged();
            channelGrid.setSelection(0);
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is routed through onBackPressed so it gets the same scroll-to-top-first
        // behaviour.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Only the channel grid gets the channel context menu; other views get just the superclass
        // entries.
        if (view.getId() == R.id.grid_view) {
            getMenuInflater().inflate(R.menu.menu_tvlist, menu);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.context_external) {
            // Uses the adapter item id as an index into `getFilters`, so it relies on ids matching
            // list positions.
            VideoSource video = (VideoSource) channelList.getFilters().get((int) info.id);
            Intent chooser = new Intent(Intent.ACTION_VIEW, Uri.parse(video.getStream()));
            chooser.setDataAndType(Uri.parse(video.getStream()), "video/*");
            this.startActivity(Intent.createChooser(chooser, getString(R.string.ext_app)));
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
