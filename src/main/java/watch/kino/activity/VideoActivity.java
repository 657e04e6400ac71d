/*
 * Lists the episodes of the show item carried in the launching intent. onCreate reads the
 * `ShowState` from the intent, takes its selected item, shows the episode count and details, and
 * fills the grid through an `EpisodeAdapter`. Nothing is fetched on start. The context menu either
 * toggles an episode's watched state through the API with an `AppCache` callback, or hands
 * playback to `PlaybackUtils.loadAndPlay`. `PlaybackUtils` gets the first chance at player
 * results, and onDestroy disposes the adapter's disposables before the activity goes away.
 */
package watch.kino.activity;

import app.listeners.VideoItemClickListener;

import app.kino.ui.EpisodeAdapter;

import android.content.Intent;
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

import cache.AppCache;
import com.wang.avi.AVLoadingIndicatorView;

import app.intent.IntentExtras;

import app.util.AppUtils;
import app.util.EpisodeDetailsController;
import app.util.PlaybackUtils;

import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaItem3;
import watch.kino.model.ShowState;
import watch.kino.model.Video;

public class VideoActivity extends AppCompatActivity {
    /**
     * Stays -1 until a context-menu item is chosen, then holds the long-pressed grid id used as an
     * index into the selected item's videos.
     */
    public int selectedPosition = -1;
    public long lastUpdate = 0;
    public EpisodeAdapter adapter;
    public TextView countView;
    public ShowState model;
    public GridView gridView;
    public ApiInterface api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_item);
        AppUtils.setNavigationBarBlack(this);
        api = App.getApiService();
        model = IntentExtras.readShowState(getIntent());
        countView = findViewById(R.id.movies_count);
        MediaItem3 item = model.getSelectedItem();

        // Shows 0 when there is no selected item or it has no video list. With 12 videos,
        // `series_count` is formatted with 12.
        countView.setText(getString(R.string.series_count, item != null && item.getVideos() != null ? item.getVideos().size() : 0));

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Details are bound only for a non-null item, while the click listener and adapter below
        // receive the item even when it is null.
        if (item != null) {
            EpisodeDetailsController.bindEpisodeInfo(this, item);
        }

        AVLoadingIndicatorView loadingIndicator = findViewById(R.id.loadingIndicator);
        // Hidden at once because the episode data comes from the intent and no load runs here.
        loadingIndicator.hide();
        gridView = findViewById(R.id.grid_view);
        AppUtils.setupListFocus(gridView, null);
        gridView.setOnItemClickListener(new VideoItemClickListener(this, item));
        registerForContextMenu(gridView);
        EpisodeAdapter adapter = new EpisodeAdapter(getBaseContext(), item);
        this.adapter = adapter;
        gridView.setAdapter(adapter);
        // Gives the grid focus so selection starts in the episode list.
        gridView.requestFocus();

        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // `onPlayerResult` returning true means it handled the result; only otherwise does the
        // superclass see it.
        if (!PlaybackUtils.onPlayerResult(this, requestCode, resultCode, data, null)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returns true so the Up press counts as handled after going back.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        EpisodeAdapter episodeAdapter = this.adapter;
        if (episodeAdapter != null) {
            // Ends the adapter's disposables before the superclass teardown, tying their lifetime
            // to this activity.
            episodeAdapter.disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.grid_view) {
            getMenuInflater().inflate(R.menu.menu_details, menu);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The adapter id serves as the index into `getVideos` for both actions, so ids must equal
        // list positions.
        selectedPosition = (int) info.id;
        int itemId = item.getItemId();
        if (itemId == R.id.context_mark) {
            Video video = (Video) model.getSelectedItem().getVideos().get(selectedPosition);
            // Sends the item id and the video's own number rather than the grid position. The
            // `AppCache` callback receives the activity, the video and false.
            api.toggleWatchingInfoVideo(model.getSelectedItem().getId(), video.getNumber()).enqueue(new AppCache(17, this, video, false));
            return true;
        } else if (itemId == R.id.context_external) {
            // The zero-based position becomes a one-based episode number: position 0 plays episode
            // 1.
            PlaybackUtils.loadAndPlay(this, model.getSelectedItem(), -1, -1, selectedPosition + 1, true);
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
