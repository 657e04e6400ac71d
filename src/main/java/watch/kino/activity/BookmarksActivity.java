/*
 * Lists the user's bookmark folders in a grid, reusing the collection screen's layout. onCreate
 * wires taps, long-press removal and pull-to-refresh, then loadBookmarks asks for the folder list.
 * Only the latest list request is kept in pending, so that is the one onDestroy cancels. reload is
 * the entry point for reloading after a folder was created or removed, and onBackPressed decides
 * whether back leads on to RootActivity or behaves normally.
 */
package watch.kino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import app.listeners.BookmarksRefreshListener;
import app.listeners.ItemClickListener;
import app.ui.CallbackHandler;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.DialogUtils;
import app.util.LoadingIndicators;
import retrofit2.Call;
import watch.kino.App;
import watch.kino.R;
import watch.kino.model.Folder;
import watch.kino.model.ShowState;
import watch.kino.model.TrackListResponse;

/**
 * Bookmark folders (GET v1/bookmarks, CallbackHandler kind 20); a folder opens BookmarkActivity.
 * Opened with extra "start" as the first screen, back goes on to RootActivity.
 */
public class BookmarksActivity extends AppCompatActivity {
    /**
     * The app-wide session object; its categories list is what long presses index by grid
     * position.
     */
    public ShowState state;
    public int selectedPosition;
    public GridView listView;
    public SwipeRefreshLayout refreshLayout;
    public AVLoadingIndicatorView progressView;
    /**
     * The most recent folder-list request, or null before the first load.
     */
    private Call<TrackListResponse> pending;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        AppUtils.setNavigationBarBlack(this);
        ((TextView) findViewById(R.id.collection_title)).setText("Закладки");
        listView = findViewById(R.id.collection_grid);
        listView.setVisibility(android.view.View.VISIBLE);
        refreshLayout = findViewById(R.id.collection_refresh);
        progressView = findViewById(R.id.collection_progress);
        state = App.getSession();

        listView.setOnItemClickListener(new ItemClickListener(this, 0));
        // A long press offers to remove the folder; CallbackHandler kind 19 reloads the folders
        // once the server has answered.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // Positions beyond the session's folder list are left unhandled rather than indexing
            // past its end.
            if (position >= state.getCategories().size()) return false;
            Folder folder = state.getCategories().get(position);
            DialogUtils.showChoice(this, folder.getTitle(), "Удалить папку?", "Удалить", "Отмена", new DialogCallback() {
                @Override
                public void onConfirmed() {
                    // The deletion call is not stored in pending, so onDestroy does not cancel it.
                    App.getApiService().deleteBookmark(folder.getId()).enqueue(new CallbackHandler(BookmarksActivity.this, 19));
                }

                @Override
                public void onCancelled() {
                }
            });
            return true;
        });
        refreshLayout.setOnRefreshListener(new BookmarksRefreshListener(this));
        loadBookmarks();
    }

    public void loadBookmarks() {
        LoadingIndicators.scheduleHide(progressView);
        // Each load overwrites pending, so an earlier list request that is still in flight can no
        // longer be cancelled from here.
        pending = App.getApiService().getBookmarks();
        pending.enqueue(new CallbackHandler(this, 20));
    }

    /**
     * Reloads after a folder was created or removed.
     */
    public void reload() {
        loadBookmarks();
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP together with SINGLE_TOP brings an existing RootActivity forward and clears
        // the screens above it instead of stacking a new one; finish then removes this screen as
        // well.
        if (getIntent().getBooleanExtra("start", false)) {
            startActivity(new Intent(this, RootActivity.class).putExtra("mode", LaunchActivity.DEFAULT_MODE)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Null when onDestroy runs before any load has started.
        if (pending != null) {
            pending.cancel();
        }
        super.onDestroy();
    }
}
