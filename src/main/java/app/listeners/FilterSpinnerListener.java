/*
 * Listens to four FilterActivity spinners, chosen by kind, and keeps the static filterState in
 * step with them. Kind 0 is the type spinner: a new type rebuilds the genre spinner from the
 * filtered library and resets the genre choice. Kinds 1 to 3 are mode spinners that show a pair of
 * bound rows. Index 0 hides both rows, index 1 shows both, and 2 or more shows only the first. A
 * row that becomes visible restores its spinner from a stored filterState value, and a hidden row
 * resets that value to 0.
 */
package app.listeners;

import watch.kino.R;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Iterator;

import watch.kino.activity.FilterActivity;
import watch.kino.model.MediaItem2;

public final class FilterSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final int kind;

    public final FilterActivity activity;

    public FilterSpinnerListener(FilterActivity filterActivity, int i) {
        this.kind = i;
        this.activity = filterActivity;
    }

    private void ignoreSpinnerA(AdapterView<?> adapterView) {

    }

    private void ignoreSpinnerB(AdapterView<?> adapterView) {

    }

    private void ignoreSpinnerC(AdapterView<?> adapterView) {

    }

    private void ignoreSpinnerD(AdapterView<?> adapterView) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View ignored, int index, long id) {
        FilterActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Choosing the type that is already current does nothing, so the existing genre
                // choice stays.
                if (index != FilterActivity.filterState.typeIndex) {
                    activity.genreNames = new ArrayList<>();
                    // The placeholder sits at position 0, so a genreIndex of 0 means this entry
                    // rather than a real genre.
                    activity.genreNames.add("Неважно");
                    FilterActivity.filterState.filter(index, true);
                    Iterator<MediaItem2> it = FilterActivity.filterState.filter(index, true).getItems().iterator();
                    while (it.hasNext()) {
                        MediaItem2 next = it.next();
                        activity.genreNames.add(next.getTitle());
                    }

                    activity.genreAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, activity.genreNames);
                    activity.genreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    activity.genreSpinner.setAdapter(activity.genreAdapter);
                    // A fresh adapter with a reset selection is needed because the old genre
                    // positions no longer match the new list.
                    activity.genreSpinner.setSelection(0);
                    FilterActivity.filterState.genreIndex = 0;
                    // typeIndex is updated last; the filter calls above use the new index
                    // directly.
                    FilterActivity.filterState.typeIndex = index;
                    return;
                }
                return;
            case 1:
                TableRow tableRow = (TableRow) activity.findViewById(R.id.row_year_from);
                tableRow.setVisibility(index < 1 ? View.GONE : View.VISIBLE);
                // A visibility of 0 is View.VISIBLE.
                if (tableRow.getVisibility() == 0) {
                    // A stored value of 0 selects the last item. For example, with 50 entries in
                    // yearsFrom the selection becomes 49.
                    activity.yearFromSpinner.setSelection(FilterActivity.filterState.ratingTo == 0 ? activity.yearsFrom.size() - 1 : FilterActivity.filterState.ratingTo);
                } else {
                    FilterActivity.filterState.ratingTo = 0;
                }

                TableRow tableRow2 = (TableRow) activity.findViewById(R.id.row_year_to);
                tableRow2.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
                if (tableRow2.getVisibility() == 0) {
                    AdapterView<?> adapterView2 = activity.yearToSpinner;
                    int i2 = FilterActivity.filterState.kinopoiskFrom;
                    adapterView2.setSelection(i2 == 0 ? activity.yearsTo.size() - 1 : i2);
                    return;
                } else {
                    FilterActivity.filterState.kinopoiskFrom = 0;
                    return;
                }
            case 2:
                // Unlike kind 1, showing the min row here restores no selection and hiding it
                // resets no stored value.
                activity.findViewById(R.id.row_imdb_min).setVisibility(index < 1 ? View.GONE : View.VISIBLE);
                activity.findViewById(R.id.row_imdb_max).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
                if (activity.findViewById(R.id.row_imdb_max).getVisibility() == 0) {
                    AdapterView<?> adapterView3 = activity.imdbMaxSpinner;
                    int i3 = FilterActivity.filterState.viewsTo;
                    adapterView3.setSelection(i3 == 0 ? activity.imdbMaxItems.size() - 1 : i3);
                    return;
                } else {
                    FilterActivity.filterState.viewsTo = 0;
                    return;
                }
            default:
                activity.findViewById(R.id.row_kp_min).setVisibility(index < 1 ? View.GONE : View.VISIBLE);
                activity.findViewById(R.id.row_kp_max).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
                if (activity.findViewById(R.id.row_kp_max).getVisibility() == 0) {
                    AdapterView<?> adapterView4 = activity.kinopoiskMaxSpinner;
                    int i4 = FilterActivity.filterState.countryIndex;
                    adapterView4.setSelection(i4 == 0 ? activity.kinopoiskMaxItems.size() - 1 : i4);
                    return;
                } else {
                    FilterActivity.filterState.countryIndex = 0;
                    return;
                }
        }
    }

    /**
     * No kind reacts to an empty selection, so the filterState values stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }
}
