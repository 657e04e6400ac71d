/*
 * Builds a filter form of spinners and a checkbox, and restores each control's position from the
 * shared static filterState taken from the session. Genre, country and subtitle names come from
 * lists cached on filterState when present; otherwise a Retrofit call is enqueued with a
 * FilterDataCallback tagged 0, 1 or 2 and recorded in pendingCalls. Selection listeners tagged 0
 * to 3 and click listeners tagged 0 and 1 receive this activity, which is why its fields are
 * public. onDestroy cancels every call still recorded, so no request outlives the screen.
 */
package watch.kino.activity;

import retrofit2.Call;

import app.listeners.FilterClickListener;
import app.listeners.FilterDataCallback;
import app.listeners.FilterSpinnerListener;

import watch.kino.filter.ContentFilter;

import app.logging.DebugLog;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.AppUtils;

import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaItem2;
import watch.kino.model.ItemListResponse;
import watch.kino.model.CountryList;
import watch.kino.model.Country;
import watch.kino.model.ItemSummary2;
import watch.kino.model.ItemsResponse;
import watch.kino.widget.SearchableSpinner;

public class FilterActivity extends AppCompatActivity {

    /**
     * Taken from App in onCreate and used only for the three list requests.
     */
    public ApiInterface apiService;

    public SearchableSpinner genreSpinner;
    /**
     * Backing list of genreAdapter; position 0 holds a placeholder entry and any genre titles
     * follow it.
     */
    public ArrayList<String> genreNames;
    public ArrayAdapter<String> genreAdapter;

    public SearchableSpinner countrySpinner;
    /**
     * Backing list of countryAdapter, with the same placeholder-first layout as genreNames.
     */
    public ArrayList<String> countryNames;
    public ArrayAdapter<String> countryAdapter;

    public Spinner typeSpinner;
    public ArrayAdapter<String> typeAdapter;

    public Spinner yearFromSpinner;
    public ArrayAdapter<String> yearFromAdapter;
    public ArrayList<String> yearsFrom;

    public Spinner yearToSpinner;
    public ArrayAdapter<String> yearToAdapter;
    public ArrayList<String> yearsTo;

    public Spinner statusSpinner;
    public ArrayAdapter<String> statusAdapter;

    public Spinner subtitleSpinner;
    public ArrayList<String> subtitleNames;
    public ArrayAdapter<String> subtitleAdapter;

    public Spinner imdbMinSpinner;
    public ArrayAdapter<String> imdbMinAdapter;
    public ArrayList<String> imdbMinItems;

    public Spinner imdbMaxSpinner;
    public ArrayAdapter<String> imdbMaxAdapter;
    public ArrayList<String> imdbMaxItems;

    public Spinner qualitySpinner;
    public ArrayAdapter<String> qualityAdapter;

    public Spinner kinopoiskMinSpinner;
    public ArrayAdapter<String> monthAdapter;
    public ArrayList<String> kinopoiskMinItems;

    public Spinner kinopoiskMaxSpinner;
    public ArrayAdapter<String> kinopoiskMaxAdapter;
    public ArrayList<String> kinopoiskMaxItems;

    public Spinner sourceSpinner;
    public ArrayAdapter<String> sourceAdapter;

    public Spinner sortSpinner;
    public ArrayAdapter<String> sortAdapter;
    public Spinner languageSpinner;
    public ArrayAdapter<String> languageAdapter;
    public Spinner audioSpinner;
    public ArrayAdapter<String> audioAdapter;
    public Spinner extraSpinner;
    public ArrayAdapter<String> extraAdapter;

    public CheckBox checkBox;

    /**
     * Every call enqueued in onCreate is added here before enqueue, so onDestroy can cancel all of
     * them; final because onDestroy iterates and clears this same instance.
     */
    public final ArrayList<Call<?>> pendingCalls = new ArrayList<>();

    /**
     * Static, so every FilterActivity instance and any listener that reads it sees the same
     * object; onCreate replaces it with the session's paging object on each creation.
     */
    public static ContentFilter filterState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        AppUtils.setNavigationBarBlack(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true); //if the action bar is clicked act as a back button
        }

        // filterState must be assigned before the list setup below, which reads its cached lists
        // and indexes.
        apiService = App.getApiService();
        filterState = App.getSession().getPaging();

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Both year lists run from "1912" at position 0 up to the current year, so position p is
        // the label for year 1912 + p and each list has currentYear - 1912 + 1 entries.
        final int minYear = 1912;
        yearsFrom = new ArrayList<>();
        for (int i = minYear; i <= currentYear; i++) {
            yearsFrom.add(Integer.toString(i));
        }
        // A separate list with the same contents, so the from and to adapters each have their own
        // backing list.
        yearsTo = new ArrayList<>();
        for (int i = minYear; i <= currentYear; i++) {
            yearsTo.add(Integer.toString(i));
        }

        // Each rating list holds ten labels: values below 10 get a leading space so all labels are
        // four characters, e.g. i = 5 gives " 5.0" and i = 10 gives "10.0"; position p is rating p
        // + 1.
        kinopoiskMinItems = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            String spacer = i < 10 ? " " : "";
            kinopoiskMinItems.add(spacer + i + ".0");
        }
        kinopoiskMaxItems = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            String spacer = i < 10 ? " " : "";
            kinopoiskMaxItems.add(spacer + i + ".0");
        }
        imdbMaxItems = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            String spacer = i < 10 ? " " : "";
            imdbMaxItems.add(spacer + i + ".0");
        }
        imdbMinItems = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            String spacer = i < 10 ? " " : "";
            imdbMinItems.add(spacer + i + ".0");
        }


        genreSpinner = findViewById(R.id.genreSpinner);
        genreSpinner.setTitle("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0436\u0430\u043d\u0440");
        genreSpinner.setPositiveButton("OK");
        // The placeholder goes in before the adapter is built, so it stays at position 0 whether
        // names come from the cache or from the request.
        genreNames = new ArrayList<>();
        genreNames.add("\u041d\u0435\u0432\u0430\u0436\u043d\u043e");
        genreAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                genreNames);
        genreAdapter.setDropDownViewResource(R.layout.lines_background_text);
        genreSpinner.setAdapter(genreAdapter);
        // A size of zero means nothing is cached for the current type index, so the genres are
        // requested; otherwise the cached titles are appended after the placeholder without a
        // network call.
        int genreCount = filterState.filter(filterState.typeIndex, true).getItems().size();
        if (genreCount == 0) {
            Call<ItemListResponse> genresCall = apiService.getGenres();
            // Recorded before enqueue so the call can be cancelled if the activity is destroyed
            // while it is in flight.
            pendingCalls.add(genresCall);
            genresCall.enqueue(new FilterDataCallback(this, 0));
        } else {
            // filter(...) is called a second time here with the same arguments to walk the items
            // that were just counted.
            for (MediaItem2 item: filterState.filter(filterState.typeIndex, true).getItems()) {
                genreNames.add(item.getTitle());
            }
            genreSpinner.setSelection(filterState.sortIndex);
            genreAdapter.notifyDataSetChanged();
        }

        typeSpinner = findViewById(R.id.typeSpinner);
        typeAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.CATEGORY_LABELS);
        typeAdapter.setDropDownViewResource(R.layout.lines_background_text);
        typeSpinner.setAdapter(typeAdapter);
        // The integer tag tells the shared listener class which spinner raised the event; the type
        // spinner uses 0.
        typeSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 0));

        countrySpinner = findViewById(R.id.countrySpinner);
        countrySpinner.setTitle("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0442\u0440\u0430\u043d\u0443");
        countrySpinner.setPositiveButton("OK");
        countryNames = new ArrayList<>();
        countryAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                countryNames);
        countryAdapter.setDropDownViewResource(R.layout.lines_background_text);
        // Adding after the adapter is constructed still shows up, because the adapter reads this
        // same list and notifyDataSetChanged runs below.
        countryNames.add("\u041d\u0435\u0432\u0430\u0436\u043d\u043e");
        countrySpinner.setAdapter(countryAdapter);
        CountryList countries = filterState.sourceList;
        // A null sourceList means countries were never cached, so they are requested; a non-null
        // list whose items are null adds nothing and makes no request.
        if (countries == null) {
            Call<CountryList> countriesCall = apiService.getCountries();
            pendingCalls.add(countriesCall);
            countriesCall.enqueue(new FilterDataCallback(this, 1));
        } else {
            if (countries.getItems() != null) {
                for (Country item: filterState.sourceList.getItems()) {
                    countryNames.add(item.getName());
                }
            }
        }
        // Runs in both branches, so the placeholder and any cached names are displayed even when a
        // request is pending.
        countryAdapter.notifyDataSetChanged();

        yearFromSpinner = findViewById(R.id.yearFromSpinner);
        yearFromAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                yearsFrom);
        yearFromAdapter.setDropDownViewResource(R.layout.lines_background_text);
        yearFromSpinner.setAdapter(yearFromAdapter);
        yearFromAdapter.notifyDataSetChanged();
        // Logs the position before any saved selection is applied later in this method.
        DebugLog.logVerbose(new Object[]{yearFromSpinner.getSelectedItemPosition()});

        yearToSpinner = findViewById(R.id.yearToSpinner);
        yearToAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                yearsTo);
        yearToAdapter.setDropDownViewResource(R.layout.lines_background_text);
        yearToSpinner.setAdapter(yearToAdapter);
        yearToAdapter.notifyDataSetChanged();

        statusSpinner = findViewById(R.id.statusSpinner);
        statusAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.RANGE_LABELS);
        statusAdapter.setDropDownViewResource(R.layout.lines_background_text);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 1));

        subtitleNames = new ArrayList<>();
        subtitleSpinner = findViewById(R.id.subtitleSpinner);
        subtitleAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                subtitleNames);
        subtitleAdapter.setDropDownViewResource(R.layout.lines_background_text);
        subtitleNames.add("\u041d\u0435\u0432\u0430\u0436\u043d\u043e");
        subtitleSpinner.setAdapter(subtitleAdapter);
        ItemsResponse subtitles = filterState.settings;
        // Unlike the country case, a cached object with null items also triggers a fresh request.
        if (subtitles == null || subtitles.getItems() == null) {
            Call<ItemsResponse> subtitlesCall = apiService.getSubtitles();
            pendingCalls.add(subtitlesCall);
            subtitlesCall.enqueue(new FilterDataCallback(this, 2));
        } else {
            for (ItemSummary2 item: filterState.settings.getItems()) {
                subtitleNames.add(item.getTitle());
            }
            subtitleAdapter.notifyDataSetChanged();
        }

        imdbMinSpinner = findViewById(R.id.imdbMinSpinner);
        imdbMinAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                imdbMinItems);
        imdbMinAdapter.setDropDownViewResource(R.layout.lines_background_text);
        imdbMinSpinner.setAdapter(imdbMinAdapter);

        imdbMaxSpinner = findViewById(R.id.imdbMaxSpinner);
        imdbMaxAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                imdbMaxItems);
        imdbMaxAdapter.setDropDownViewResource(R.layout.lines_background_text);
        imdbMaxSpinner.setAdapter(imdbMaxAdapter);

        qualitySpinner = findViewById(R.id.qualitySpinner);
        qualityAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.RANGE_LABELS);
        qualityAdapter.setDropDownViewResource(R.layout.lines_background_text);
        qualitySpinner.setAdapter(qualityAdapter);
        qualitySpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 2));

        kinopoiskMinSpinner = findViewById(R.id.kinopoiskMinSpinner);
        // This adapter backs the kinopoiskMin spinner with the rating labels built above.
        monthAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                kinopoiskMinItems);
        monthAdapter.setDropDownViewResource(R.layout.lines_background_text);
        kinopoiskMinSpinner.setAdapter(monthAdapter);

        kinopoiskMaxSpinner = findViewById(R.id.kinopoiskMaxSpinner);
        kinopoiskMaxAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                kinopoiskMaxItems);
        kinopoiskMaxAdapter.setDropDownViewResource(R.layout.lines_background_text);
        kinopoiskMaxSpinner.setAdapter(kinopoiskMaxAdapter);

        sourceSpinner = findViewById(R.id.sourceSpinner);
        sourceAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.RANGE_LABELS);
        sourceAdapter.setDropDownViewResource(R.layout.lines_background_text);
        sourceSpinner.setAdapter(sourceAdapter);
        sourceSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 3));

        sortSpinner = findViewById(R.id.sortSpinner);
        sortAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.SORT_BY_LABELS);
        sortAdapter.setDropDownViewResource(R.layout.lines_background_text);
        sortSpinner.setAdapter(sortAdapter);

        languageSpinner = findViewById(R.id.languageSpinner);
        languageAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.SORT_ORDER_LABELS);
        languageAdapter.setDropDownViewResource(R.layout.lines_background_text);
        languageSpinner.setAdapter(languageAdapter);

        audioSpinner = findViewById(R.id.audioSpinner);
        audioAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.PERIOD_LABELS);
        audioAdapter.setDropDownViewResource(R.layout.lines_background_text);
        audioSpinner.setAdapter(audioAdapter);

        extraSpinner = findViewById(R.id.extraSpinner);
        extraAdapter = new ArrayAdapter<>(
                this,
                R.layout.lines_text,
                ContentFilter.STATUS_LABELS);
        extraAdapter.setDropDownViewResource(R.layout.lines_background_text);
        extraSpinner.setAdapter(extraAdapter);

        checkBox = findViewById(R.id.checkbox);

        Button applyFilter = findViewById(R.id.applyBtn);
        // The apply button's listener is tagged 0 and the reset button's 1.
        applyFilter.setOnClickListener(new FilterClickListener(this, 0));
        Button resetFilter = findViewById(R.id.resetBtn);
        resetFilter.setOnClickListener(new FilterClickListener(this, 1));

        // With extras present, the type comes from the "current_type_id" extra and
        // filterState.typeIndex is not applied; without extras the saved index is restored.
        if (getIntent().getExtras() != null) {
            int currentType = getIntent().getExtras().getInt("current_type_id", 0);
            // Zero is the extra's default, so a missing or zero id leaves the type spinner at its
            // adapter default.
            if (currentType != 0) {
                int counter = 0;
                // Linear search: counter ends at the matching position in CATEGORY_INDEXES, e.g. a
                // match on the third element selects position 2; if nothing matches, no selection
                // is made.
                for (Integer category: ContentFilter.CATEGORY_INDEXES) {
                    if (category.equals(currentType)) {
                        typeSpinner.setSelection(counter);
                        break;
                    }
                    counter++;
                }
            }
        } else {
            typeSpinner.setSelection(filterState.typeIndex);
        }

        // The adapters must already be attached for these positions to apply; each spinner is set
        // from the filterState field named on its line.
        countrySpinner.setSelection(filterState.yearFrom);
        sortSpinner.setSelection(filterState.yearTo);
        yearFromSpinner.setSelection(filterState.ratingTo);
        yearToSpinner.setSelection(filterState.kinopoiskFrom);
        statusSpinner.setSelection(filterState.ratingFrom);
        subtitleSpinner.setSelection(filterState.sortOrder);
        imdbMinSpinner.setSelection(filterState.viewsFrom);
        imdbMaxSpinner.setSelection(filterState.viewsTo);
        qualitySpinner.setSelection(filterState.kinopoiskTo);
        kinopoiskMinSpinner.setSelection(filterState.statusIndex);
        kinopoiskMaxSpinner.setSelection(filterState.countryIndex);
        sourceSpinner.setSelection(filterState.periodIndex);
        audioSpinner.setSelection(filterState.genreIndex);
        languageSpinner.setSelection(filterState.pageIndex);
        extraSpinner.setSelection(filterState.pageSize);
        checkBox.setChecked(filterState.hasMore);

        // Gives the apply button initial focus instead of the first focusable spinner.
        applyFilter.requestFocus();
    }

    @Override
    public final void onDestroy() {
        // Cancels each recorded call, whether or not it has already finished, before the activity
        // is torn down.
        for (Call<?> call: pendingCalls) {
            call.cancel();
        }
        // Drops the references so the finished activity no longer holds the calls.
        pendingCalls.clear();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow acts as back; the item still goes to super, whose result is
            // returned.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
