/*
 * Shows the items of one bookmark folder in a grid and loads them page by page as the user
 * scrolls. onCreate takes the folder from the session, wires taps, long-press removal, scrolling
 * and pull-to-refresh, then asks for page 1. load records the page number in showState before
 * sending and keeps the Call in pendingRequests; loadAdjacentPages works out which pages the
 * visible range still needs. Every request sent here, page loads and removals alike, goes into
 * pendingRequests, so onDestroy can cancel all of them before detaching the grid's adapter.
 */
package watch.kino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;

import app.filter.MultiModeHandler;
import app.kino.ui.PosterAdapter2;
import app.listeners.ScrollListener;
import app.ui.CallbackHandler;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.DialogUtils;
import app.util.LoadingIndicators;
import retrofit2.Call;
import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.model.Folder;
import watch.kino.model.FolderResponse2;
import watch.kino.model.MediaItem3;
import watch.kino.model.ShowState;
import watch.kino.model.WatchStatusResponse;

/**
 * Items of the bookmark folder chosen in BookmarksActivity, loaded page by page (20 a page);
 * MultiModeHandler mode 4 merges each page into showState.
 */
public class BookmarkActivity extends AppCompatActivity {
    public ApiInterface api;
    /**
     * Holds the merged playlist items, the set of requested page numbers and the page count; taps
     * and long presses index its playlist by grid position, so that list has to follow the grid's
     * order.
     */
    public final ShowState showState = new ShowState();
    public Folder folder;
    public PosterAdapter2 adapter;
    public GridView gridView;
    public SwipeRefreshLayout refreshLayout;
    public AVLoadingIndicatorView loadingView;
    /**
     * Records the tapped grid position before InfoActivity is started for a result with request
     * code 0.
     */
    public int selectedPosition;
    /**
     * Page loads and folder removals are both added here; nothing in this class removes a finished
     * call, so the list grows until onDestroy cancels and clears it.
     */
    public final ArrayList<Call> pendingRequests = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        AppUtils.setNavigationBarBlack(this);
        gridView = findViewById(R.id.collection_grid);
        refreshLayout = findViewById(R.id.collection_refresh);
        loadingView = findViewById(R.id.collection_progress);
        TextView titleView = findViewById(R.id.collection_title);

        api = App.getApiService();
        // The folder comes from the session, not from intent extras; when it is null the title is
        // empty and load only stops the refresh spinner.
        folder = App.getSession().getCategoryList();
        titleView.setText(folder != null ? folder.getTitle() : "");

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            selectedPosition = position;
            // Items without an id open nothing; the id goes to InfoActivity as the int extra
            // "video_id".
            MediaItem3 item = showState.getPlaylistItems().get(position);
            if (item.getId() != null) {
                startActivityForResult(new Intent(this, InfoActivity.class).putExtra("video_id", item.getId().intValue()), 0);
            }
        });
        // A long press offers to take the item out of this folder; CallbackHandler kind 18 reloads
        // the folder once the server has answered.
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            MediaItem3 item = showState.getPlaylistItems().get(position);
            // Both the item id and the folder id are needed for the removal request, so without
            // them the press is left unhandled.
            if (item.getId() == null || folder == null || folder.getId() == null) return false;
            DialogUtils.showChoice(this, item.getTitle(), "Убрать из папки «" + folder.getTitle() + "»?", "Убрать", "Отмена", new DialogCallback() {
                @Override
                public void onConfirmed() {
                    Call<WatchStatusResponse> call = api.removeBookmarkItem(item.getId(), folder.getId());
                    pendingRequests.add(call);
                    call.enqueue(new CallbackHandler(BookmarkActivity.this, 18));
                }

                @Override
                public void onCancelled() {
                }
            });
            return true;
        });
        gridView.setOnScrollListener(new ScrollListener(this, 0));
        // Pull-to-refresh goes through the same path as the first load and asks for page 1 again.
        refreshLayout.setOnRefreshListener(() -> load(1));
        load(1);
    }

    public void load(int page) {
        // Without a folder id there is nothing to request; the spinner is stopped here so a
        // pull-to-refresh does not keep spinning.
        if (folder == null || folder.getId() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        LoadingIndicators.scheduleHide(loadingView);
        // The send time goes to MultiModeHandler together with the page number.
        long startTime = System.currentTimeMillis();
        // Marked before sending, so scroll callbacks do not request it again while in flight.
        showState.getPageNumbers().add(page);
        Call<FolderResponse2> call = api.getBookmarkItems(folder.getId(), page);
        pendingRequests.add(call);
        call.enqueue(new MultiModeHandler(this, page, startTime, 4));
    }

    /**
     * Requests the pages holding the first and last visible positions and their neighbours.
     */
    public static void loadAdjacentPages(@NonNull BookmarkActivity activity, int firstVisible, int lastVisible) {
        HashSet<Integer> positions = new HashSet<>();
        // Clamped to 0 so the first row does not produce position -1; the HashSet then drops
        // duplicates, e.g. firstVisible 0 adds 0 twice but yields one entry. lastVisible + 1 is
        // not clamped and may fall on a page past the last one, which the page-count check below
        // filters out.
        positions.add(firstVisible > 0 ? firstVisible - 1 : 0);
        positions.add(firstVisible);
        positions.add(lastVisible);
        positions.add(lastVisible + 1);
        for (int position : positions) {
            // Several positions can map to the same page; load adds the page to the set before the
            // next pass of the loop, so such a page is still requested only once.
            int page = activity.showState.pageOf(position);
            // currentPage holds the server's page count once the first page has arrived.
            if (page <= Math.max(1, activity.showState.getCurrentPage())
                    && !activity.showState.getPageNumbers().contains(page)) {
                activity.load(page);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels each recorded call, whether or not it has already finished, then empties the
        // list.
        for (Call call : pendingRequests) {
            call.cancel();
        }
        pendingRequests.clear();
        gridView.setAdapter(null);
        super.onDestroy();
    }
}
