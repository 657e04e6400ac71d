/*
 * Shows the items of one collection in a grid and opens InfoActivity for a tapped item. The
 * collection id and title come from the intent extras, and each load or pull-to-refresh sends one
 * request through CallbackHandler. That request is kept in pending so onDestroy can cancel the
 * latest one before the grid's adapter is detached.
 */
package watch.kino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import app.ui.CallbackHandler;
import app.util.AppUtils;
import app.util.LoadingIndicators;
import retrofit2.Call;
import watch.kino.App;
import watch.kino.R;
import watch.kino.model.CollectionResponse;
import watch.kino.model.MediaItem3;

/**
 * Items of one collection (extras "id" and "title"); CallbackHandler kind 21 fills the grid.
 */
public class CollectionActivity extends AppCompatActivity {
    public int collectionId;
    public String collectionName = "";
    /**
     * Taps index this list by grid position, so its order has to follow the adapter's.
     */
    public List<MediaItem3> items = new ArrayList<>();
    public BaseAdapter adapter;
    public GridView listView;
    public TextView titleView;
    public SwipeRefreshLayout swipeRefresh;
    public AVLoadingIndicatorView progressView;
    private Call<CollectionResponse> pending;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        AppUtils.setNavigationBarBlack(this);
        titleView = findViewById(R.id.collection_title);
        listView = findViewById(R.id.collection_grid);
        swipeRefresh = findViewById(R.id.collection_refresh);
        progressView = findViewById(R.id.collection_progress);

        // A missing "id" extra gives 0, which is still requested; a missing title shows as an
        // empty heading.
        collectionId = getIntent().getIntExtra("id", 0);
        String title = getIntent().getStringExtra("title");
        collectionName = title == null ? "" : title;
        titleView.setText(collectionName);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            MediaItem3 item = items.get(position);
            if (item.getId() != null) {
                // Unlike the bookmark screens, this is a plain start and no result is expected
                // back.
                startActivity(new Intent(this, InfoActivity.class).putExtra("video_id", item.getId().intValue()));
            }
        });
        swipeRefresh.setOnRefreshListener(this::load);
        load();
    }

    public void load() {
        LoadingIndicators.scheduleHide(progressView);
        // A refresh overwrites pending, so only the newest request is the one cancelled on
        // destroy.
        pending = App.getApiService().getCollectionItems(collectionId);
        pending.enqueue(new CallbackHandler(this, 21));
    }

    @Override
    protected void onDestroy() {
        if (pending != null) {
            pending.cancel();
        }
        // Detaching the adapter lets the grid drop its reference to it as the activity goes.
        listView.setAdapter(null);
        super.onDestroy();
    }
}
