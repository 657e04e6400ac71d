/*
 * Handles a dialog button click in one of three ways, chosen by the mode fixed at construction.
 * Mode 0 reads a folder name, checks its length, sends an asynchronous createBookmark request,
 * hides the keyboard and dismisses the dialog. Mode 1 collects the Pairs whose boolean flag is
 * set. Any other mode flattens a map of Pair groups and keeps those whose episode key appears in a
 * second map. Modes 1 and above pass the resulting list to DownloadHelper2.downloadFirstAvailable
 * with a start index of 0.
 */
package app.util;

import android.content.DialogInterface;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import bookmarks.BookmarkCallback;
import app.ui.CallbackHandler;
import app.tasks.ListRefreshAction;
import watch.kino.App;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaItem3;

/**
 * The constructor used decides the field types. Mode 0 holds EditText, indicator,
 * ListRefreshAction and InputMethodManager, and other modes hold DownloadHelper2 data. The casts in
 * onClick rely on this pairing.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects bookmark-folder creation, 1 the checked-array download, and any other value the
     * map-filtered download.
     */
    public final int mode;
    /**
     * The EditText in mode 0; the DownloadHelper2 that starts the download in every other mode.
     */
    public final Object payload;
    /**
     * The loading indicator in mode 0, a boolean[] of checked flags in mode 1, and otherwise a
     * LinkedHashMap whose values are lists of Pairs.
     */
    public final Object state;
    /**
     * The ListRefreshAction in mode 0, an ArrayList of Pairs indexed in parallel with the
     * boolean[] in mode 1, and otherwise a LinkedHashMap whose keys are the episode keys to keep.
     */
    public final Object choices;
    public final MediaItem3 item;
    public final AppCompatActivity activity;
    /**
     * The InputMethodManager used to hide the keyboard in mode 0, and the View handed to
     * downloadFirstAvailable in other modes.
     */
    public final Object target;

    public DialogActionListener(EditText editText, AppCompatActivity appCompatActivity, MediaItem3 mediaItem, AVLoadingIndicatorView aVLoadingIndicatorView, ListRefreshAction refreshAction, InputMethodManager manager) {
        this.mode = 0;
        this.payload = editText;
        this.activity = appCompatActivity;
        this.item = mediaItem;
        this.state = aVLoadingIndicatorView;
        this.choices = refreshAction;
        this.target = manager;
    }

    /**
     * The mode must be non-zero here, because onClick's mode 0 branch would cast the
     * DownloadHelper2 payload to EditText.
     */
    public DialogActionListener(DownloadHelper2 selector, Object obj, Object obj2, MediaItem3 mediaItem, AppCompatActivity appCompatActivity, View view, int i) {
        this.mode = i;
        this.payload = selector;
        this.state = obj;
        this.choices = obj2;
        this.item = mediaItem;
        this.activity = appCompatActivity;
        this.target = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                EditText editText = (EditText) this.payload;
                String strTrim = editText.getText().toString().trim();
                AppCompatActivity appCompatActivity = this.activity;
                MediaItem3 mediaItem = this.item;
                // The check runs on the trimmed text, so "  ab " becomes "ab", has length 2, and
                // is rejected with an info message instead of a request.
                if (strTrim.length() < 3) {
                    DialogUtils.showInfo(appCompatActivity, "Название папки должно быть больше 2 символов!");
                } else {
                    Object[] args = {strTrim};
                    CallbackHandler.logVerbose(args);
                    ApiInterface api = App.getApiService();
                    // The request is only queued here. BookmarkCallback receives the API, item,
                    // indicator, refresh action and activity so it can handle the result later.
                    api.createBookmark(strTrim).enqueue(new BookmarkCallback(api, mediaItem, (AVLoadingIndicatorView) this.state, (ListRefreshAction) this.choices, appCompatActivity));
                }
                // This runs after both branches, so a rejected name still closes the keyboard and
                // the dialog.
                IBinder windowToken = editText.getWindowToken();
                InputMethodManager inputMethodManager = (InputMethodManager) this.target;
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                dialog.dismiss();
                break;
            case 1:
                DownloadHelper2 selector = (DownloadHelper2) this.payload;
                ArrayList arrayList = new ArrayList();
                int i = 0;
                while (true) {
                    boolean[] checked = (boolean[]) this.state;
                    // Each index set in the flag array must exist in choices. For example, flags
                    // {true,false,true} with choices [a,b,c] yield [a,c].
                    if (i < checked.length) {
                        if (checked[i]) {
                            arrayList.add((Pair) ((ArrayList) this.choices).get(i));
                        }
                        i++;
                    } else {
                        selector.downloadFirstAvailable(this.item, this.activity, (View) this.target, arrayList, 0);
                        break;
                    }
                }
                break;
            default:
                DownloadHelper2 selector2 = (DownloadHelper2) this.payload;
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                // Flattens all groups in insertion order. Only pairs whose DownloadHelper2.episodeKey
                // key is in choices are kept, so the output follows state's order.
                Iterator<List<Pair<String, String>>> it = ((LinkedHashMap) this.state).values().iterator();
                while (it.hasNext()) {
                    arrayList3.addAll(it.next());
                }
                Iterator<Pair<String, String>> it2 = arrayList3.iterator();
                while (it2.hasNext()) {
                    Pair next = it2.next();
                    // A pair is kept whenever its key is present. Pairs from different groups that
                    // share a key are therefore all kept.
                    if (((LinkedHashMap) this.choices).containsKey(DownloadHelper2.episodeKey(next))) {
                        arrayList2.add(next);
                    }
                }
                selector2.downloadFirstAvailable(this.item, this.activity, (View) this.target, arrayList2, 0);
                break;
        }
    }
}
