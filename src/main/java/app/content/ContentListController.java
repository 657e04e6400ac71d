/*
 * Loads catalog pages over the network and, when offline, sends the user to a start screen or
 * offers a retry dialog. onMenuItemSelected maps a sidebar item to a section source, updates the
 * shared ListState and the sidebar spinner, saves the spinner choice to preferences, clears the
 * grid, then calls loadItems for page 1 with reset set. loadItems picks an API endpoint from the
 * filter and the form of the section id, records the call in pendingRequests under its page number
 * and enqueues a callback. A reset load cancels every pending call and increments generation, and
 * each callback is handed the generation that was current when its request was made.
 */
package app.content;

import android.view.View;
import watch.kino.R;
import app.views.ViewHolder;

import app.navigation.SidebarController;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.HomeSection;

import watch.kino.activity.ISeeActivity;
import watch.kino.activity.RootActivity;
import watch.kino.api.ApiInterface;
import retrofit2.Call;
import watch.kino.download.DownloadsActivity;
import watch.kino.filter.ContentFilter;
import watch.kino.model.Country;
import watch.kino.model.ItemSummary2;
import watch.kino.model.MediaItem2;

import app.logging.DebugLog;

import sections.IndexedSectionSource;
import sections.SectionSource;

public final class ContentListController {
    public final RootActivity activity;
    public final ListState state;
    public final RootActivity navHost;
    /**
     * In-flight calls keyed by boxed page number; loadItems checks it to avoid a second request
     * for the same page, and cancelPending empties it.
     */
    public final HashMap pendingRequests = new HashMap();
    /**
     * Incremented once per reset load; a request captures the value at send time so it can be
     * compared with later resets.
     */
    public int generation = 0;

    public ContentListController(RootActivity activity, ListState state, RootActivity navHost) {
        this.activity = activity;
        this.state = state;
        this.navHost = navHost;
    }

    public final void cancelPending() {
        // Cancels over a copied list of the calls rather than the live values view, then clears
        // the map so no cancelled call stays registered.
        ArrayList calls = new ArrayList(this.pendingRequests.values());
        
        for(Iterator iterator = calls.iterator(); iterator.hasNext(); ((Call)iterator.next()).cancel()) {
        }

        this.pendingRequests.clear();
    }

    /**
     * requestId is the page number (onMenuItemSelected passes 1); reset cancels and forgets
     * earlier pages' requests before sending this one.
     */
    public final void loadItems(int requestId, String sectionId, String sortKey, String searchQuery, ContentFilter filter, boolean reset) {
        RootActivity context = this.activity;
        
        if(!AppUtils.isNetworkConnected(context.getApplicationContext())) {
            // Its result is ignored, but if it launches a screen it sets state.navigating, so the
            // check below is false and a second screen is not started.
            this.openStartScreen();
            HomeSection section = AppUtils.getHomeSection(context.getApplicationContext());
            if (section != HomeSection.NONE && !this.state.navigating && !this.activity.isFinishing()) {
               this.state.navigating = true;
               Intent downloads = new Intent(context, DownloadsActivity.class);
               context.startActivity(downloads);
            } else if (section == HomeSection.NONE) {
               String error = context.getResources().getString(R.string.load_error_title);
               String message = context.getResources().getString(R.string.load_error_message);
               // Holds every argument so that choosing retry can repeat exactly this load.
               RetryCallback callback = new RetryCallback(this, requestId, sectionId, sortKey, searchQuery, filter, reset);
               DialogUtils.showChoice(context, error, message, context.getResources().getString(R.string.load_error_retry), context.getResources().getString(R.string.dialog_cancel), callback);
            }

        } else {
            if (reset) {
               this.cancelPending();
               ++this.generation;
            }

            // Pages already loaded or still in flight are skipped unless the list is being reset
            if (!reset && (this.state.selection.loadedPages.contains(Integer.valueOf(requestId)) || this.pendingRequests.containsKey(Integer.valueOf(requestId)))) {
            } else {
               // Copied after any reset increment, so a reset load carries the new value.
               int capturedGeneration = this.generation;
               Object[] logArgs = {sectionId, sortKey, searchQuery};
               DebugLog.log(logArgs);

               // Taken before the call is built and passed to the callback with the other request
               // details.
               long requestStartTime = System.currentTimeMillis();

               Object call;
               // Filter path: each criterion whose index is nonzero (or not -1) adds a parameter
               // or condition; list positions are shifted by one because position 0 means no
               // choice.
               if (filter.enabled) {
                  ApiInterface api = this.state.api;
                  String typeKey = filter.typeKeys[filter.typeIndex];

                  HashMap filterParams = new HashMap();
                  // The chosen genre's title is read from the filter(typeIndex, true) list at
                  // sortIndex - 1, and the ids of every entry in the filter(typeIndex, false) list
                  // with that title are joined; e.g. sortIndex 3 reads element 2, and two matching
                  // entries with ids 12 and 40 give "12,40".
                  if (filter.sortIndex != 0) {
                     List genreList = filter.filter(filter.typeIndex, false).getItems();
                     MediaItem2 selectedGenre = (MediaItem2)filter.filter(filter.typeIndex, true).getItems().get(filter.sortIndex - 1);
                     ArrayList genreIds = new ArrayList();
                     String selectedName = selectedGenre.getTitle();
                     Iterator genreIterator = genreList.iterator();

                     while(genreIterator.hasNext()) {
                        MediaItem2 g = (MediaItem2)genreIterator.next();
                        if (selectedName.equals(g.getTitle())) {
                           genreIds.add(g.getId());
                        }
                     }

                     filterParams.put("genre", TextUtils.join(",", genreIds));
                  }

                  // The sort value is the sortKeys entry at yearTo followed by the SEPARATORS
                  // entry at pageIndex.
                  if (filter.yearTo != -1) {
                     filterParams.put("sort", filter.sortKeys[filter.yearTo] + ContentFilter.SEPARATORS[filter.pageIndex]);
                  }

                  if (filter.yearFrom != 0) {
                     filterParams.put("country", ((Country)filter.sourceList.getItems().get(filter.yearFrom - 1)).getId().toString());
                  }

                  if (filter.sortOrder != 0) {
                     filterParams.put("subtitles", ((ItemSummary2)filter.settings.getItems().get(filter.sortOrder - 1)).getId());
                  }

                  if (filter.hasMore) {
                     filterParams.put("quality", "4k");
                  }

                  if (filter.pageSize != 0) {
                     filterParams.put("finished", ContentFilter.FLAG_LABELS[filter.pageSize]);
                  }

                  ArrayList sortConditions = new ArrayList();
                  int p;
                  int y;
                  // Mode 1 gives an exact match when both positions are equal, otherwise an
                  // inclusive range; any other nonzero mode gives only a minimum. Positions are
                  // zero-based, so viewsFrom 6 and viewsTo 8 in mode 1 yield "kinopoisk_rating>=7"
                  // and "kinopoisk_rating<=9", and 6 and 6 yield "kinopoisk_rating=7".
                  if (filter.kinopoiskTo != 0) {
                     p = filter.viewsFrom + 1;
                     y = filter.viewsTo + 1;
                     switch(filter.kinopoiskTo) {
                     case 1:
                        if (filter.viewsFrom == filter.viewsTo) {
                           sortConditions.add("kinopoisk_rating=" + p);
                           break;
                        }

                        sortConditions.add("kinopoisk_rating>=" + p);
                        sortConditions.add("kinopoisk_rating<=" + y);
                        break;
                     default:
                        sortConditions.add("kinopoisk_rating >= " + p);
                     }
                  }

                  // Same three modes as the kinopoisk block, read from periodIndex, statusIndex
                  // and countryIndex.
                  if (filter.periodIndex != 0) {
                     p = filter.statusIndex + 1;
                     y = filter.countryIndex + 1;
                     switch(filter.periodIndex) {
                     case 1:
                        if (filter.statusIndex == filter.countryIndex) {
                           sortConditions.add("imdb_rating=" + p);
                           break;
                        }

                        sortConditions.add("imdb_rating>=" + p);
                        sortConditions.add("imdb_rating<=" + y);
                        break;
                     default:
                        sortConditions.add("imdb_rating >= " + p);
                     }
                  }

                  if (filter.ratingFrom != 0) {
                     // Year positions are offsets from 1912
                     p = filter.ratingTo + 1912;
                     // E.g. ratingTo 100 and kinopoiskFrom 110 in mode 1 give "year>=2012" and
                     // "year<=2022".
                     y = filter.kinopoiskFrom + 1912;
                     switch(filter.ratingFrom) {
                     case 1:
                        if (filter.ratingTo == filter.kinopoiskFrom) {
                           sortConditions.add("year=" + p);
                           break;
                        }

                        sortConditions.add("year>=" + p);
                        sortConditions.add("year<=" + y);
                        break;
                     default:
                        sortConditions.add("year >= " + p);
                     }
                  }

                  if (filter.genreIndex != 0) {
                     // genreIndex indexes timeThresholds directly, with no one-position shift.
                     sortConditions.add("created>" + filter.timeThresholds[filter.genreIndex]);
                  }

                  call = api.getItems(typeKey, requestId, filterParams, (String[])sortConditions.toArray(new String[0]));
               } else if (!searchQuery.isEmpty() && !sectionId.contains(":")) {
                  call = this.state.api.getItemsShortcut(searchQuery, sectionId, requestId);
               } else if (sectionId.contains(":")) {
                  // Only the first two colon-separated parts are used; an empty sortKey becomes
                  // "updated-".
                  String[] parts = sectionId.split(":");
                  call = this.state.api.getItemsGenre(parts[0], parts[1], sortKey.isEmpty() ? "updated-" : sortKey, requestId);
               } else if (sectionId.contains("&")) {
                  // Quality is the text after the first "=" in the part following "&"; e.g.
                  // "films&q=720" gives section "films" and quality "720".
                  String[] parts = sectionId.split("&");
                  String quality = parts[1].split("=")[1];
                  call = this.state.api.getItemsQuality(parts[0], sortKey, quality, requestId);
               } else {
                  call = this.state.api.getItems(sectionId, sortKey, requestId);
               }

               // Registered before enqueue so a repeat call for this page is skipped while this
               // request is still running.
               this.pendingRequests.put(requestId, (Call)call);
               ((Call)call).enqueue(new CatalogLoadCallback(this, requestId, capturedGeneration, requestStartTime, sectionId, sortKey, searchQuery, filter));
            }
        }
    }

    /**
     * Returns true only when it starts an activity: DOWNLOADS opens DownloadsActivity, RECENT and
     * any other section but NONE open ISeeActivity, and RECENT also sets the offline-copy extra.
     * Does nothing if the activity is finishing or a navigation is already under way.
     */
    public final boolean openStartScreen() {
        if (!this.activity.isFinishing() && !this.state.navigating) {
        HomeSection section = AppUtils.getHomeSection(this.activity.getApplicationContext());
        if (section == HomeSection.NONE) {
           return false;
        } else {
           this.state.navigating = true;
           Intent intent = new Intent(this.activity, section == HomeSection.DOWNLOADS ? DownloadsActivity.class : ISeeActivity.class);
           if (section == HomeSection.RECENT) {
              intent.putExtra("offline_cached_copy", true);
           }

           this.activity.startActivity(intent);
           return true;
        }
     } else {
        return false;
     }
    }

    /** The section load that RootActivity's stored loader (DispatchRunnable kind 3) runs. */
    public final void loadSection(int menuItemId, int spinnerPosition) {
        onMenuItemSelected(menuItemId, spinnerPosition);
    }

    /**
     * Each menu item selects an IndexedSectionSource index; unknown ids fall back to 5, the same
     * as mtypes.
     */
    public final void onMenuItemSelected(int menuItemId, int spinnerPosition) {
        RootActivity navHost = this.navHost;
        SectionSource dataSource;
        switch(menuItemId) {
        case R.id.m3d:
           dataSource = new IndexedSectionSource(8);
           break;
        case R.id.m4k:
           dataSource = new IndexedSectionSource(4);
           break;
        case R.id.mconcerts:
           dataSource = new IndexedSectionSource(0);
           break;
        case R.id.mdocfilms:
           dataSource = new IndexedSectionSource(1);
           break;
        case R.id.mdocserials:
           dataSource = new IndexedSectionSource(3);
           break;
        case R.id.mmult:
           dataSource = new IndexedSectionSource(2);
           break;
        case R.id.mtypes:
           dataSource = new IndexedSectionSource(5);
           break;
        case R.id.mserials:
           dataSource = new IndexedSectionSource(6);
           break;
        case R.id.mtvshow:
           dataSource = new IndexedSectionSource(7);
           break;
        default:
           dataSource = new IndexedSectionSource(5);
        }

        int configType = dataSource.getTypeIndex();
        this.state.typeIndex = configType;
       NavigationView navigationView = (NavigationView)navHost.controller.views.navigationView;
        if (navigationView != null) {
        navigationView.setCheckedItem(menuItemId);
        }

        // getPaging() is later passed to loadItems as the filter, so disabling it makes that load
        // use a section endpoint instead of the filter path.
        this.state.filter.getPaging().enabled = false;
        String[] labels = dataSource.getLabels();
        // Out-of-range positions fall back to 0; e.g. ListState's initial -1, or 5 with three
        // labels, both become 0.
        int safeIndex = spinnerPosition >= 0 && spinnerPosition < labels.length ? spinnerPosition : 0;
        this.state.positionIndex = safeIndex;
       SidebarController controller = navHost.controller;
        ArrayAdapter adapter = new ArrayAdapter(controller.context, R.layout.spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        ViewHolder controllerViews = controller.views;
        ((Spinner)controllerViews.sortSpinner).setAdapter(adapter);
        ((Spinner)controllerViews.sortSpinner).setVisibility(View.VISIBLE);
        ((TextView)controllerViews.titleView).setVisibility(View.GONE);
        // The media filter, query and sort key must be set here because loadItems below reads them
        // back from state.filter.
        this.state.filter.setMediaFilter(dataSource.getType(safeIndex));
        this.state.filter.setSearchQuery(dataSource.getSearchQuery(safeIndex));
        this.state.filter.setSortKey(dataSource.getSortKey(safeIndex));
       ((Spinner)navHost.controller.views.sortSpinner).setSelection(safeIndex);
        int finalConfig = dataSource.getTypeIndex();
        // Saves the section type and spinner position under "type_spinner" and "pos_spinner".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        prefs.edit().putInt("type_spinner", finalConfig).apply();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pos_spinner", safeIndex).apply();
        // The grid is cleared before the reset load of page 1 so old items are not shown with the
        // new section.
        this.navHost.controller.resetGrid();
        this.loadItems(1, this.state.filter.getMediaFilter(), this.state.filter.getSortKey(), this.state.filter.getSearchQuery(), this.state.filter.getPaging(), true);
     }
}
