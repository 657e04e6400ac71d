/*
 * Retrofit callback and dialog click listener in one object. When the folder list arrives, the
 * indicator is hidden and the folders are copied into the folders field. They are then shown as a
 * picker with an extra last row for a new folder, and this same object handles the picker's clicks
 * by indexing into folders. A folder row enqueues the add-bookmark call; the last row opens a name
 * prompt whose OK goes to DialogActionListener. A failed fetch hides the indicator and logs the
 * error without showing any dialog.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import app.listeners.WatchToggleCallback;
import app.logging.LogHolder;
import app.tasks.ListRefreshAction;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.activity.InfoActivity;
import watch.kino.api.ApiInterface;
import watch.kino.model.Folder;
import watch.kino.model.MediaItem3;
import watch.kino.model.ShowState;
import watch.kino.model.TrackListResponse;

/**
 * Reply to the bookmark-folder list behind the Info screen's bookmark button. It offers the
 * folders and a new one; a chosen folder gets the item, a new folder is named first.
 */
public final class PlayerPatterns implements Callback<TrackListResponse>, DialogInterface.OnClickListener {

    public final long startedAt;
    public final ShowState showState;
    public final AVLoadingIndicatorView loader;
    public final InfoActivity activity;
    public final MediaItem3 item;
    public final ListRefreshAction refresh;
    public final ApiInterface api;
    /**
     * Filled by onResponse and read by onClick, so the picker's row positions match this list's
     * indices.
     */
    public final List<Folder> folders = new ArrayList<>();

    public PlayerPatterns(long startedAt, ShowState showState, AVLoadingIndicatorView loader, InfoActivity activity,
                          MediaItem3 item, ListRefreshAction refresh, ApiInterface api) {
        this.startedAt = startedAt;
        this.showState = showState;
        this.loader = loader;
        this.activity = activity;
        this.item = item;
        this.refresh = refresh;
        this.api = api;
    }

    @Override
    public void onResponse(Call<TrackListResponse> call, Response<TrackListResponse> response) {
        // Hidden before the finishing check, so the indicator goes away even when the activity is
        // closing.
        LoadingIndicators.hideIndicator(loader);
        if (activity.isFinishing()) return;
        TrackListResponse body = response.body();
        // Cleared first so that a second reply replaces the list instead of appending duplicates.
        folders.clear();
        if (body != null && body.getItems() != null) folders.addAll(body.getItems());
        // One extra slot for the new-folder row: with 3 folders, titles has 4 entries and index 3
        // is the new-folder row.
        String[] titles = new String[folders.size() + 1];
        for (int i = 0; i < folders.size(); i++) titles[i] = folders.get(i).getTitle();
        titles[folders.size()] = "Новая папка…";
        new AlertDialog.Builder(activity).setTitle("Добавить в закладки").setItems(titles, this).show();
    }

    @Override
    public void onFailure(Call<TrackListResponse> call, Throwable t) {
        LoadingIndicators.hideIndicator(loader);
        LogHolder.logError(t.toString());
    }

    /** A folder adds the item to it; the last row asks for the name of a new folder. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which equal to folders.size() is the new-folder row and falls through to the name
        // prompt.
        if (which < folders.size()) {
            api.addBookmarkItem(item.getId(), folders.get(which).getId()).enqueue(new WatchToggleCallback(refresh, 3));
            return;
        }
        EditText name = new EditText(activity);
        // The input method manager goes to DialogActionListener together with the name field.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        new AlertDialog.Builder(activity).setTitle("Новая папка").setView(name)
                .setPositiveButton("OK", new DialogActionListener(name, activity, item, loader, refresh, manager))
                .setNegativeButton("Отмена", null).show();
    }
}
