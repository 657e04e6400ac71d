/*
 * Shows the episodes of one season of a show, using the television or phone layout chosen at
 * start. The show and starting season come from state read from the intent. showEpisode puts a
 * season on screen: it builds a fresh EpisodeAdapter2, stops the previous
 * EpisodeDetailsController, starts a new one that loads streams and then selects the first
 * unwatched episode. moveEpisode steps through seasons cyclically and updates the navigator at
 * once, but defers the full switch to showSeason through a short delay on the shared handler.
 */
package watch.kino.activity;

import app.video.EventTask;

import retrofit2.Call;

import app.listeners.EpisodeCompactModeListener;
import app.listeners.EpisodeRefreshListener;
import app.listeners.EpisodeDetailsCallback;
import app.listeners.ItemClickHandler;
import app.listeners.KeyListener;

import app.kino.info.StateHolder;

import app.kino.ui.EpisodeAdapter2;

import app.tasks.SwitchRunnable;

import app.network.CancelableCall;


import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;
import java.util.Locale;

import cache.AppCache;

import app.intent.IntentExtras;

import app.util.AppUtils;
import app.util.DownloadHelper2;
import app.util.EpisodeDetailsController;
import app.util.LoadingIndicators;
import app.util.PlaybackUtils;

import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.Season;
import watch.kino.model.ShowState;

public class EpisodeActivity extends AppCompatActivity {

    public static final int DEFAULT_SELECTION = 0;

    /**
     * Carries only the delayed season switch that moveEpisode posts; onDestroy clears it.
     */
    public final Handler handler = new Handler();

    @Nullable
    public Call pendingCall;
    public ApiInterface api;

    public AbsListView listView;
    public AVLoadingIndicatorView loadingIndicator;
    public SwipeRefreshLayout refreshLayout;
    public Toolbar toolbar;

    public EpisodeAdapter2 episodeAdapter;
    public EpisodeDetailsController playbackController;
    public StateHolder navigator;

    public MediaItem3 show;
    public ShowState watchState;
    @Nullable
    public Season currentEpisode;
    /**
     * compactMode comes from the episode_compact_mode preference on the phone layout only and
     * stays false on television. It sets the adapter's expanded flag and pauses the controller's
     * auto-scroll.
     */
    public boolean compactMode, useTabletLayout;
    public boolean isResumed;
    public long lastNavigationTime = 0;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useTabletLayout = AppUtils.isTelevision(this);
        setContentView(useTabletLayout ? R.layout.activity_episode_tv : R.layout.activity_episode_phone);

        loadingIndicator = findViewById(R.id.progress_bar);
        TextView title = findViewById(R.id.title);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.media_gridview);
        refreshLayout = findViewById(R.id.swipeRefresh);

        AppUtils.setNavigationBarBlack(this);

        api = App.getApiService();

        Intent intent = getIntent();
        watchState = IntentExtras.readState(intent);

        show = watchState.getSelectedItem();
        // Without a show, or with a show that has no seasons, there is nothing to open, so the
        // activity finishes and the return keeps the rest of onCreate from running on null state.
        currentEpisode = show != null ? getEpisodeInitial(watchState, show) : null;
        if (show == null || currentEpisode == null) {
            finish();
            return;
        }
        watchState.setSelectedSeason(currentEpisode);

        // Set up the action bar.
        setSupportActionBar(toolbar);
        ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setDisplayShowTitleEnabled(false);
            appBar.setDisplayHomeAsUpEnabled(true);
        }

        if (!useTabletLayout) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(EpisodeActivity.this);
            // Создаем вкл/выкл компактного режима для мобильного интерфейса
            compactMode = settings.getBoolean("episode_compact_mode", false);
            SwitchCompat expandedMode = findViewById(R.id.switch1);
            expandedMode.setChecked(compactMode);
            expandedMode.setOnCheckedChangeListener(new EpisodeCompactModeListener(this, settings));
        }

        LoadingIndicators.applyRandomStyle(this, loadingIndicator);
        loadingIndicator.hide();

        listView.setOnItemClickListener(new ItemClickHandler(this, 3));
        listView.setOnKeyListener(new KeyListener(this, 0));
        refreshLayout.setOnRefreshListener(new EpisodeRefreshListener(this));
        registerForContextMenu(listView);

        //noinspection ConstantConditions
        View mediaContainer = findViewById(R.id.media_container);
        navigator = new StateHolder(this,
                mediaContainer,
                show,
                currentEpisode,
                new EpisodeDetailsCallback(this));

        // This runs after navigator is built, so its selectSeason call already reaches the
        // navigator on this first pass.
        showEpisode(currentEpisode);

        // Deferred step once the screen has been laid out
        new Handler().postDelayed(new SwitchRunnable(this, 1), 100);
    }

    @Override
    public final void onDestroy() {
        if (pendingCall != null) pendingCall.cancel();
        // Stops the current controller with the same sequence showEpisode applies to the previous
        // one.
        EpisodeDetailsController controller = playbackController;
        if (controller != null) {
            controller.flag = true;
            CancelableCall loader = controller.pendingLoad;
            if (loader != null) {
                synchronized (loader) {
                    loader.canceled = true;
                    okhttp3.Call task = loader.call;
                    if (task != null) {
                        task.cancel();
                    }
                }
            }
            controller.focusHandler.removeCallbacksAndMessages(null);
            controller.scrollHandler.removeCallbacksAndMessages(null);
        }
        // Drops a season switch still waiting from moveEpisode.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Same as showEpisode; the delayed season switch (EventTask kind 4) calls it by this name. */
    public final void showSeason(Season season) {
        showEpisode(season);
    }

    /**
     * The state and navigator are updated first, then a fresh adapter with its expanded flag
     * matched to compactMode replaces the list's adapter. The old controller is stopped before the
     * new one is created and told to load streams. selectFirstUnwatched comes last because on
     * television it calls the new controller.
     */
    public final void showEpisode(Season episode) {
        currentEpisode = episode;
        watchState.setSelectedSeason(episode);
        if (navigator != null) navigator.selectSeason(currentEpisode.getNumber());
        // Устанавливаем данные списка
        episodeAdapter = new EpisodeAdapter2(this, currentEpisode.getEpisodes(), currentEpisode.getNumber());
        if (episodeAdapter.expanded != compactMode) {
            episodeAdapter.expanded = compactMode;
            episodeAdapter.notifyDataSetChanged();
        }
        listView.setAdapter(episodeAdapter);
        episodeAdapter.notifyDataSetChanged();
        // The flag is set, the pending load is marked canceled and its OkHttp call is cancelled
        // while the loader's lock is held, then queued focus and scroll messages are removed. Only
        // after that does the new controller take over the list.
        EpisodeDetailsController previous = playbackController;
        if (previous != null) {
            previous.flag = true;
            CancelableCall loader = previous.pendingLoad;
            if (loader != null) {
                synchronized (loader) {
                    loader.canceled = true;
                    okhttp3.Call task = loader.call;
                    if (task != null) {
                        task.cancel();
                    }
                }
            }
            previous.focusHandler.removeCallbacksAndMessages(null);
            previous.scrollHandler.removeCallbacksAndMessages(null);
        }
        playbackController = new EpisodeDetailsController(this, show, currentEpisode, listView, episodeAdapter, useTabletLayout);
        playbackController.setAutoScrollPaused(compactMode);
        playbackController.loadStreams();
        selectFirstUnwatched();
    }

    /**
     * Picks the first item that is neither a placeholder nor marked with watching status 1. For
     * example, statuses [1, 1, missing, 0] select row 2, because a missing status counts as
     * unwatched. When every row is watched or a placeholder, DEFAULT_SELECTION (0) stays, and an
     * empty or absent adapter returns without touching focus. On television the row also goes to
     * playbackController, which showEpisode has already set.
     */
    public final void selectFirstUnwatched() {
        if (episodeAdapter == null || episodeAdapter.items.size() == 0) return;
        int firstUnwatched = DEFAULT_SELECTION;
        for (int i = 0; i < episodeAdapter.items.size(); i++) {
            MediaItem4 item = (MediaItem4) episodeAdapter.getItem(i);

            // A placeholder is skipped as a watched episode is, one whose watching status is 1.
            // Calling equals on a boxed 1 keeps a null status from throwing.
            boolean watched = item.isPlaceholder() ||
                    (item.getWatching() != null &&
                            Integer.valueOf(1).equals(item.getWatching().getStatus()));
            if (!watched) {
                firstUnwatched = i;
                break;
            }
        }

        listView.requestFocus();
        listView.setSelection(firstUnwatched);

        if (useTabletLayout) {
            playbackController.selectEpisode(firstUnwatched);
        }
    }

    /**
     * The target number is the settings' getSpeed() value, or 0 without settings, and the selected
     * season's number replaces it when that number is above 0. Seasons 1, 2, 3 with season 2
     * selected return season 2. With no selection and no settings, 0 matches nothing and the first
     * season is returned. A null or empty list returns null, and onCreate then finishes.
     */
    private Season getEpisodeInitial(ShowState state, MediaItem3 item) {
        List<Season> seasons = item.getSeasons();
        if (seasons != null && !seasons.isEmpty()) {
            int selectedSeason = state.getSettings() != null ?
                    state.getSettings().getSpeed() :
                    0;
            Season initial = state.getSelectedSeason();
            if (initial != null && initial.getNumber() > 0) {
                selectedSeason = initial.getNumber();
            }
            Season program = null;
            for (Season season : seasons) {
                // The null check keeps a season without a number from throwing when that number is
                // unboxed for the comparison.
                if (season.getNumber() != null && season.getNumber() == selectedSeason ) {
                    program = season;
                    break;
                }
            }
            if (program == null) {
                program = seasons.get(0);
            }
            return program;
        }
        return null;
    }

    /**
     * Moves delta seasons through the show's list and wraps at either end. With 3 seasons at index
     * 2, delta 1 gives 3 % 3 = 0; at index 0, delta -1 gives -1, which is corrected to 2. A season
     * missing from the list, or a move landing on the same index (one season, or delta a multiple
     * of the count), does nothing.
     */
    public final void moveEpisode(int delta) {
        List<Season> seasons = show.getSeasons();
        if (seasons != null && !seasons.isEmpty()) {
            int index = seasons.indexOf(currentEpisode);
            if (index >= 0) {
                index = (index + delta) % seasons.size();
                 if (index < 0) {
                     index += seasons.size();
                 }
                 if (index != seasons.indexOf(currentEpisode)) {
                    currentEpisode = seasons.get(index);
                    if (navigator != null) navigator.selectSeason(currentEpisode.getNumber());
                    // Only currentEpisode and the navigator change at once. Each quick repeated
                    // move cancels the switch posted before it, so only the last move runs
                    // showSeason, 220 ms later, and watchState keeps the old season until then.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new EventTask(this, currentEpisode, 4), 220);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Unlike the collections screen, this passes a new EpisodeRefreshListener to
        // onPlayerResult; the base class gets the result only when that call returns false.
        if (!PlaybackUtils.onPlayerResult(this, requestCode, resultCode, data, new EpisodeRefreshListener(this)))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("GestureBackNavigation")
    @Override
    public final void onBackPressed() {
        // On television, back from any row after the first moves the selection to row 0 and stays
        // on the screen; back from row 0 leaves.
        if (useTabletLayout && listView.getSelectedItemPosition() > 0) {
            listView.setSelection(0);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int id = v.getId();
        if (id == R.id.media_gridview) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.episode_menu, menu);
        }
    }

    @Override
    public final boolean onContextItemSelected( MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The row's id is cast to int and used as an index into the adapter's items.
        MediaItem4 model = (MediaItem4) episodeAdapter.items.get((int) info.id);
        // Placeholder episodes (from the episode guide, without id or files) ignore every context
        // action, but the event is still reported as handled.
        if (model.isPlaceholder()) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.context_menu_play) {
            PlaybackUtils.loadAndPlay(this,
                    watchState.getSelectedItem(),
                    watchState.getSelectedSeason().getNumber(),
                    model.getNumber(),
                    -1, true);
            return true;
        } else if (itemId == R.id.context_menu_watched) {
            int itemId2 = watchState.getSelectedItem().getId();
            int seasonId = watchState.getSelectedSeason().getNumber();
            // The watched toggle goes to the API, and its response is handled by an AppCache
            // callback of kind 13 that holds the episode model.
            api.toggleWatchingInfoSerialVideo(itemId2, seasonId, model.getNumber())
                    .enqueue(new AppCache(13, this, model, false));
            return true;
        } else if (itemId == R.id.context_menu_copy) {
            View view = info.targetView;
            MediaItem3 selectedItem = watchState.getSelectedItem();
            Integer seasonNumber = watchState.getSelectedSeason().getNumber();
            // The season is unboxed for getQualityList, while the name uses the boxed numbers:
            // season 1, episode 5 gives s01e05, and Locale.ROOT keeps the digits ASCII under any
            // device locale.
            int season = seasonNumber;
            Integer episodeNumber = model.getNumber();
            new DownloadHelper2().startDownload(selectedItem,
                    PlaybackUtils.getQualityList(selectedItem,
                            -1,
                            season,
                            episodeNumber),
                    true,
                    String.format(Locale.ROOT, "s%02de%02d", seasonNumber, episodeNumber),
                    this,
                    view);
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
