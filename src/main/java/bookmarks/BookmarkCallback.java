/*
 * Handles the server's reply to creating a bookmark folder. On success it sends a second request
 * that files the item into the returned folder's id. That request is handed to a
 * WatchToggleCallback that carries the refresh action, so this class never calls refresh itself.
 */
package bookmarks;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import app.listeners.WatchToggleCallback;
import app.logging.LogHolder;
import app.tasks.ListRefreshAction;
import app.util.DialogUtils;
import app.util.LoadingIndicators;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.api.ApiInterface;
import watch.kino.model.Folder;
import watch.kino.model.FolderResponse;
import watch.kino.model.MediaItem3;

/**
 * Reply to creating a bookmark folder: the item is then added to the new folder, and the refresh
 * runs once that is confirmed. The loader hides either way.
 */
public final class BookmarkCallback implements Callback<FolderResponse> {

    public final ApiInterface api;
    public final MediaItem3 item;
    public final AVLoadingIndicatorView loader;
    public final ListRefreshAction refresh;
    public final AppCompatActivity activity;

    public BookmarkCallback(ApiInterface api, MediaItem3 item, AVLoadingIndicatorView loader, ListRefreshAction refresh,
                            AppCompatActivity activity) {
        this.api = api;
        this.item = item;
        this.loader = loader;
        this.refresh = refresh;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<FolderResponse> call, Response<FolderResponse> response) {
        // Hidden before any check, so the spinner never stays up after a rejected or empty reply.
        LoadingIndicators.hideIndicator(loader);
        FolderResponse body = response.body();
        Folder folder = body != null ? body.getFolder() : null;
        // A non-2xx status, an empty body and a folder without an id all count as failure. The
        // dialog is skipped when the activity is finishing, so nothing is shown over a closing
        // screen.
        if (!response.isSuccessful() || folder == null || folder.getId() == null) {
            if (!activity.isFinishing()) DialogUtils.showInfo(activity, "Не удалось создать папку!");
            return;
        }
        // The follow-up request is only sent once a usable folder id exists.
        api.addBookmarkItem(item.getId(), folder.getId()).enqueue(new WatchToggleCallback(refresh, 3));
    }

    @Override
    public void onFailure(Call<FolderResponse> call, Throwable t) {
        LoadingIndicators.hideIndicator(loader);
        // A transport failure only logs. Unlike a rejected reply, it shows the user no dialog.
        LogHolder.logError(t.toString());
    }
}
