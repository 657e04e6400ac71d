/*
 * Handles the result of one catalog page request and merges it into the list shown in the grid.
 * Both callbacks first drop this call from the owner's pendingRequests if it is still the entry
 * for this page. They then ignore the result if the owner's generation has moved past requestId or
 * the call was canceled. A successful page is filtered, de-duplicated by id and appended to the
 * shared PageTracker; page 1 resets it first, and the next page is requested while fewer than 40
 * items have gathered. Errors open the start screen, send the user to ActivateActivity, or show a
 * dialog whose ItemMenuAction repeats the request.
 */
package app.content;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import watch.kino.filter.ContentFilter;

import app.listeners.RootNavigator;

import app.navigation.CatalogAdapter;
import app.navigation.SidebarController;
import app.logging.DebugLog;
import app.util.PageTracker;
import app.views.ViewHolder;

import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

import watch.kino.App;
import watch.kino.activity.ActivateActivity;
import watch.kino.activity.RootActivity;
import watch.kino.gui.catalog.CatalogGridView;
import watch.kino.model.ListResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.NamedItem;

public final class CatalogLoadCallback implements Callback {
    /**
     * Owner generation at request time; a result is applied only while it still equals
     * owner.generation, so responses for a replaced list are dropped.
     */
    public final int requestId;
    /**
     * Request start in milliseconds, used only to log how long a successful page took.
     */
    public final long startTime;
    /**
     * Kept unchanged so a retry can hand them back to loadItems through ItemMenuAction.
     */
    public final String typeName, sectionId, title;
    public final ContentFilter sort;

	/**
	 * Page number of this request: 1 restarts the list, and the number keys the owner's
	 * pendingRequests map.
	 */
	public final int kind;
	public final ContentListController owner;

	@Override
    public final void onFailure(Call call, Throwable throwable) {
		ContentListController wrapper = owner;
        // Removed only when the map still holds this very call, so a newer request for the same
        // page stays registered.
        if (wrapper.pendingRequests.get(kind) == call)
            wrapper.pendingRequests.remove(kind);
        // Stale or canceled results return here without touching the loading indicator or showing
        // any dialog.
        if (requestId == wrapper.generation && !call.isCanceled()) {
            RootActivity activity = wrapper.navHost;
            activity.hideLoading();
            String message;
            // Timeouts get their own text, while unknown hosts and other errors share the
            // connection text; an SSL handshake failure replaces either with a text ending in the
            // device's current date and time.
            if (throwable instanceof SocketTimeoutException) {
                message = "Время подключения превышено:";
            } else {
                message = "Oшибка соединения с сервером!";
            }
            if (throwable instanceof UnknownHostException)
                message = "Oшибка соединения с сервером!";
            if (throwable instanceof SSLHandshakeException) {
                Locale locale = Locale.getDefault();
                // Day.month.year, two spaces, then hours:minutes, in the default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy  HH:mm", locale);
                String sBuf = formatter.format(new Date(System.currentTimeMillis()));
                message = "\nПроблема SSL соединения!\n\nВозможно, причина в неверной дате вашего устройства:\n\n" + sBuf;
            }
            // When openStartScreen returns true no dialog appears; otherwise the dialog's
            // ItemMenuAction of kind 0 reloads this same page with the stored arguments.
            if (!wrapper.openStartScreen())
                activity.showDialog(message, new ItemMenuAction(this, kind, typeName, sectionId, title, sort, 0));
        }
	}

	@Override
	public final void onResponse(Call apiCall, retrofit2.Response response) {
        ContentListController wrapper = owner;
        if (wrapper.pendingRequests.get(kind) == apiCall)
            wrapper.pendingRequests.remove(kind);
        if (requestId == wrapper.generation && !apiCall.isCanceled()) {
            Response requestResult = response.raw();
            if (requestResult.isSuccessful() && !apiCall.isCanceled()) {
                // Logs the page and the milliseconds elapsed since startTime.
                Object[] f = new Object[]{ kind, System.currentTimeMillis() - startTime };
                DebugLog.log(f);
                ListResponse listResponse = (ListResponse) response.body();
                ListState state = wrapper.state;
                state.navigating = false;
                // A null body or item list ends with a snackbar and leaves the accumulated list
                // untouched.
                if (listResponse != null && listResponse.getItems() != null) {
                    boolean refresh = false;
                    PageTracker selection = state.selection;
                    selection.page = kind;
                    HashSet seenPages = selection.loadedPages;
                    HashSet seenIds = selection.seenIds;
                    ArrayList out = selection.items;
                    // Page 1 starts a fresh list: items, seen ids and loaded pages are cleared and
                    // pageCount comes from the pagination total; later pages append to what is
                    // already there.
                    if (kind == 1) {
                        refresh = true;
                        out.clear();
                        seenIds.clear();
                        seenPages.clear();
                        selection.pageCount = listResponse.getPagination().getTotal();
                        DebugLog.log(selection.pageCount);
                    }
                    // lastItems keeps this page's raw items, including those filtered out below.
                    seenPages.add(kind);
                    selection.lastItems = listResponse.getItems();
                    for (MediaItem3 item : listResponse.getItems()) {
                        RootNavigator navigator = selection.navigator;
                        RootActivity host = navigator.activity;
                        // Read again for each item; with the "anime" preference unset the default
                        // "yes" applies, so items carrying genre id 25 are skipped unless the
                        // preference holds another value.
                        boolean excludeGenre = PreferenceManager.getDefaultSharedPreferences(host.getApplicationContext()).getString("anime", "yes").equals("yes");
                        boolean skip = false;
                        for (NamedItem genre : item.getGenres()) {
                            if (excludeGenre && genre.getId().intValue() == 25) {
                                Object[] f1 = new Object[]{ item.getTitle() };
                                DebugLog.log(f1);
                                skip = true;
                                break;
                            }
                        }
                        // With the paging filter enabled and pageSize nonzero, 1 keeps only items
                        // whose finished flag is true and any other value keeps only false; a null
                        // flag is always skipped. Example: pageSize 2 with finished false gives
                        // wanted false, so the item is kept.
                        ContentFilter filter = host.rootState.filter.getPaging();
                        if (!skip && filter.enabled) {
                            int mode = filter.pageSize;
                            if (mode != 0) {
                                boolean wanted = mode == 1;
                                Boolean flag = item.getFinished();
                                if (flag == null || flag.booleanValue() != wanted)
                                    skip = true;
                            }
                        }
                        if (!skip) {
                            // An id already in seenIds is only logged, so overlapping pages never
                            // add an item twice.
                            if (seenIds.contains(item.getId())) {
                                Object[] f1 = new Object[]{ item.getTitle() };
                                DebugLog.log(f1);
                            } else {
                                out.add(item);
                                seenIds.add(item.getId());
                            }
                        }
                    }
                    // too few items after filtering: request the next page
                    if (out.size() < 40) {
                        // With no pageLoader the list stays short and no further page is fetched.
                        RootNavigator nav = selection.pageLoader;
                        if (nav != null) {
                            // The next page is requested only while it does not exceed pageCount. For
                            // example, page 2 with pageCount 5 requests page 3.
                            int page2 = selection.page + 1;
                            if (page2 <= selection.pageCount)
                                nav.playEpisode(page2);
                        }
                    }
                    // While the controller is busy the grid is not updated, though the items are
                    // already stored in the tracker.
                    SidebarController controller = wrapper.navHost.controller;
                    if (!controller.busy) {
                        ViewHolder holder = controller.views;
                        // The adapter is created on first use and attached to the grid.
                        if (holder.adapter == null) {
                            CatalogAdapter catalogAdapter = new CatalogAdapter(controller.context, (CatalogGridView) holder.gridView);
                            holder.adapter = catalogAdapter;
                            ((CatalogGridView) holder.gridView).setAdapter(catalogAdapter);
                        }
                        // A refresh resets lastItemId to -1 and moves the selection to the first
                        // position before the new items are set.
                        if (refresh) {
                            CatalogGridView gridView = (CatalogGridView) holder.gridView;
                            gridView.lastItemId = -1L;
                            gridView.setSelection(0);
                        }
                        {
                            CatalogAdapter adapter = (CatalogAdapter) holder.adapter;
                            // The adapter receives the whole list held by
                            // controller.filters.selection, not just this page.
                            adapter.setItems(controller.filters.selection.items);
                        }
                        // Focus moves to the grid only after a refresh; the swipe spinner is
                        // stopped either way.
                        if (refresh)
                            ((CatalogGridView) holder.gridView).requestFocus();
                        ((SwipeRefreshLayout) holder.refreshLayout).setRefreshing(false);
                    }
                } else {
                    Snackbar.make(wrapper.navHost.controller.context.findViewById(android.R.id.content), "Получен пустой список фильмов!", Snackbar.LENGTH_LONG).show();
                }
            } else {
                RootActivity activity3 = wrapper.activity;
                // A 401 code, or an empty title from the repository, closes this activity and
                // opens ActivateActivity with clear-top and single-top flags.
                if (requestResult.code() == 401 || App.getRepository(activity3.getApplicationContext()).getTitle().isEmpty()) {
					activity3.finish();
					Context context = activity3.getBaseContext();
					activity3.startActivity(new Intent(context, ActivateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else {
                    // Other error codes show the numeric code, and the retry action is built with
                    // kind 1.
                    String message = "Ошибка сервера: " + requestResult.code();
                    if (!wrapper.openStartScreen())
                        wrapper.navHost.showDialog(message, new ItemMenuAction(this, kind, typeName, sectionId, title, sort, 1));
                }
            }
            // Reached for every current response, so the loading indicator is hidden after
            // success, an empty list and errors alike.
            wrapper.navHost.hideLoading();
        }
    }

	/**
	 * Arguments are stored in order as owner, kind, requestId, startTime, typeName, sectionId,
	 * title and sort.
	 */
	public CatalogLoadCallback(ContentListController wrapper, int i, int generation, long startTime, String typeName, String title, String title2, ContentFilter filters) {
		owner = wrapper;
		kind = i;
        requestId = generation;
		this.startTime = startTime;
        this.typeName = typeName;
		this.sectionId = title;
        this.title = title2;
		sort = filters;
	}
}
