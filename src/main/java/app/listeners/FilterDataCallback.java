/*
 * Retrofit callback that fills one of FilterActivity's lists from a server response. Kind 0 loads
 * genres, kind 1 countries, and any other kind subtitles. On a successful response it stores the
 * body in the static filterState, appends the names to the activity's list, and posts a
 * SwitchRunnable to the UI thread. On a transport failure it shows a Snackbar naming the failed
 * request. An unsuccessful HTTP status does nothing at all.
 */
package app.listeners;

import com.google.android.material.snackbar.Snackbar;

import java.util.Iterator;

import app.logging.LogHolder;
import app.tasks.SwitchRunnable;
import app.ui.CallbackHandler;
import watch.kino.activity.FilterActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.filter.ContentFilter;
import watch.kino.model.Country;
import watch.kino.model.CountryList;
import watch.kino.model.ItemListResponse;
import watch.kino.model.ItemSummary2;
import watch.kino.model.ItemsResponse;
import watch.kino.model.MediaItem2;

public final class FilterDataCallback implements Callback {

    public final int kind;

    public final FilterActivity activity;

    public FilterDataCallback(FilterActivity filterActivity, int i) {
        this.kind = i;
        this.activity = filterActivity;
    }

    @Override
    public void onFailure(Call apiCall, Throwable t) {
        FilterActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                Object[] objArr = {};
                LogHolder.DebugLog.getClass();
                CallbackHandler.logError(objArr);
                // A duration of 0 is Snackbar.LENGTH_LONG.
                Snackbar.make(activity.findViewById(android.R.id.content), "getGenres error!", 0).show();
                return;
            case 1:
                // Only the country request logs the throwable's message; the genre request logs
                // without it, and the subtitle request does not log.
                Object[] objArr2 = {t.getLocalizedMessage()};
                LogHolder.DebugLog.getClass();
                CallbackHandler.logError(objArr2);
                Snackbar.make(activity.findViewById(android.R.id.content), "getCountries error!", 0).show();
                return;
            default:
                Snackbar.make(activity.findViewById(android.R.id.content), "getSubtitles error!", 0).show();
                return;
        }
    }

    @Override
    public void onResponse(Call apiCall, Response apiResponse) {
        FilterActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                if (apiResponse.raw().isSuccessful()) {
                    ItemListResponse itemListResponse = (ItemListResponse) apiResponse.body();
                    // The body is stored even when it is null, replacing whatever genre data
                    // filterState held before.
                    FilterActivity.filterState.library = itemListResponse;
                    if (itemListResponse != null && itemListResponse.getItems() != null) {
                        ContentFilter contentFilter = FilterActivity.filterState;
                        // Names come from filterState.filter for the current type index, not
                        // straight from the response. They are appended to genreNames without
                        // clearing it first.
                        Iterator<MediaItem2> it = contentFilter.filter(contentFilter.typeIndex, true).getItems().iterator();
                        while (it.hasNext()) {
                            MediaItem2 next = it.next();
                            activity.genreNames.add(next.getTitle());
                        }

                        // For genres, the UI step is posted only when items exist; the country and
                        // subtitle branches post it even for an empty body.
                        activity.runOnUiThread(new SwitchRunnable(this, 2));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (apiResponse.raw().isSuccessful()) {
                    CountryList countryList = (CountryList) apiResponse.body();
                    FilterActivity.filterState.sourceList = countryList;
                    if (countryList != null && countryList.getItems() != null) {
                        Iterator<Country> it2 = countryList.getItems().iterator();
                        while (it2.hasNext()) {
                            Country next2 = it2.next();
                            activity.countryNames.add(next2.getName());
                        }
                    }

                    // Posted even when the body or its item list is null, in which case no names
                    // were added.
                    activity.runOnUiThread(new SwitchRunnable(this, 3));
                    return;
                }
                return;
            default:
                if (apiResponse.raw().isSuccessful()) {
                    ItemsResponse itemsResponse = (ItemsResponse) apiResponse.body();
                    FilterActivity.filterState.settings = itemsResponse;
                    if (itemsResponse != null && itemsResponse.getItems() != null) {
                        Iterator<ItemSummary2> it3 = itemsResponse.getItems().iterator();
                        while (it3.hasNext()) {
                            ItemSummary2 next3 = it3.next();
                            activity.subtitleNames.add(next3.getTitle());
                        }
                    }

                    // Kind 4 of SwitchRunnable is used only for the subtitle list, just as 2 and 3
                    // are used for genres and countries.
                    activity.runOnUiThread(new SwitchRunnable(this, 4));
                    return;
                }
                return;
        }
    }
}
