/*
 * Shows the signed-in user's watch history as a poster grid with a sort spinner, and is built for
 * D-pad navigation. The spinner's selection drives loadHistory, which pairs a movies request and a
 * serials request through HistoryLoader and stamps each load with a generation number so that
 * replies from earlier loads can be told apart. Results come back through showHistory, which also
 * renders the on-disk "recent" copy when the server is unreachable. While that copy is shown, a
 * timeout and a server check are posted on two main-thread handlers. onStop and onDestroy cancel
 * the loader, the handlers and the pending call, and onStart reloads when the data is stale or a
 * load was cut off.
 */
package watch.kino.activity;

import tasks.RefreshTask;

import retrofit2.Call;

import tasks.HistoryFetchTask;
import app.tasks.SwitchRunnable;

import app.listeners.DispatchRunnable;
import app.listeners.HistoryComparator;
import app.listeners.ISeeCallback;
import app.listeners.ItemClickListener;
import app.listeners.RefreshListener;
import app.listeners.ScrollListener;
import app.listeners.SelectionListener;
import app.listeners.SortingSelectListener;

import app.kino.ui.PosterAdapter2;

import bindings.ISeeBinding;

import executor.ExecutorPools;
import executor.JobTracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import cache.AppCache;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.HomeSection;
import app.util.LoadingIndicators;
import app.util.PlaybackUtils;
import util.PosterLoadCallback;
import app.util.RecentListCache;

import app.logging.DebugLog;
import app.scheduler.Schedulers;
import app.tv.WatchNextHelper;
import app.core.CachedList;
import images.PosterLoader;
import loader.HistoryLoader;
import functions.ValueSupplier;
import combiners.PairCombiner;
import observers.ResultObserver;



import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.download.DownloadsActivity;
import watch.kino.model.MediaItem3;
import watch.kino.model.PagedResponse;
import watch.kino.model.PlaybackSession;
import watch.kino.model.ShowState;
import watch.kino.utility.PosterBackdropView;

/**
 * Many collaborators reach the fields directly, so most state is public rather than passed through
 * methods.
 */
public class ISeeActivity extends AppCompatActivity {

    public PosterAdapter2 gridAdapter;
    public ApiInterface api;
    public ShowState history;
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public HistoryLoader historyLoader;
    public static final int DEFAULT_POSITION = 0;
    /**
     * Grid position that DPAD_DOWN from the toolbar returns focus to. DPAD_UP out of the first row
     * writes it, and so does choosing a context-menu entry.
     */
    public int selectedPosition = DEFAULT_POSITION;
    /**
     * One-shot request consumed by the next showHistory call, which selects item 0 and resets the
     * flag.
     */
    public boolean scrollToTop;
    /**
     * Read from the "start" extra. When true, finishWithMenu and onBackPressed open RootActivity
     * rather than just returning to a caller.
     */
    public boolean startedFromIntent = false;
    /**
     * Stamped each time a network load starts. onStart compares it with the clock to decide
     * whether a reload is due.
     */
    public long lastActiveTime = System.currentTimeMillis();
    // True from the start of a network history load until its result or error is shown.
    private boolean historyLoading = false;
    public ArrayAdapter sortAdapter;
    public ISeeBinding binding;

    // Флаг: сейчас показана закэшированная (stale) копия
    public boolean recentShown = false;
    // Текущий активный сетевой запрос (если есть) — можно отменить
    public Call pendingRequest = null;
    // Handler на главном потоке
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Carries serverCheck. Unlike uiHandler, it is wiped completely in onStop and onDestroy, while
     * uiHandler only loses timeoutRunnable through cancelPendingRefresh.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on uiHandler 6000 ms after the cached copy appears, and removed again by
     * cancelPendingRefresh.
     */
    public final RefreshTask timeoutRunnable = new RefreshTask(this, 6);
    /**
     * cancelAll runs on it in onStop and close in onDestroy.
     */
    public final JobTracker subscriptionScope = new JobTracker(0);
    /**
     * While the cached copy shows, the server is asked every 6 s (CallbackHandler kind 23 answers).
     */
    public final Runnable serverCheck = () -> api.getAccontInfo().enqueue(new app.ui.CallbackHandler(this, 23));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Inflates the layout and checks each required view by hand before building the binding.
        DebugLog.log();
        super.onCreate(savedInstanceState);
        // 1. Инфляция разметки и поиск обязательных вью
        View root = getLayoutInflater().inflate(R.layout.activity_isee, null, false);
        // Holds the id being looked up at each step, so after a break it names the first view that
        // was not found.
        int missingId = 0;
        ISeeBinding views = null;
        // Every break leaves views null, which turns into the exception below.
        find:
        {
            missingId = R.id.loadingIndicator;
            AVLoadingIndicatorView loadingIndicator = (AVLoadingIndicatorView) ViewBindings.findChildViewById(root, missingId);
            if (loadingIndicator == null) break find;
            missingId = R.id.posterView;
            PosterBackdropView posterView = (PosterBackdropView) ViewBindings.findChildViewById(root, missingId);
            if (posterView == null) break find;
            missingId = R.id.contentLayout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(root, missingId);
            if (contentLayout == null) break find;
            missingId = R.id.gridView;
            GridView gridView = (GridView) ViewBindings.findChildViewById(root, missingId);
            if (gridView == null) break find;
            missingId = R.id.listContainer;
            // listContainer and headerLayout must exist, but they are not stored in the binding.
            if ((LinearLayout) ViewBindings.findChildViewById(root, missingId) == null) break find;
            missingId = R.id.headerLayout;
            if ((RelativeLayout) ViewBindings.findChildViewById(root, missingId) == null) break find;
            missingId = R.id.statusText;
            TextView statusText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (statusText == null) break find;
            missingId = R.id.swipeLayout;
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(root, missingId);
            if (swipeLayout == null) break find;
            missingId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(root, missingId);
            if (toolbar == null) break find;
            missingId = R.id.spinner;
            Spinner spinner = (Spinner) ViewBindings.findChildViewById(root, missingId);
            if (spinner == null) break find;
            // The inflated root itself is cast, so the layout's top element has to be a
            // CoordinatorLayout.
            CoordinatorLayout rootLayout = (CoordinatorLayout) root;
            views = new ISeeBinding(rootLayout, loadingIndicator, posterView, contentLayout, gridView, statusText,
                    swipeLayout, toolbar, spinner);
        }
        if (views == null) {
            // The message carries the full resource name of the missing id, for example the name
            // of R.id.spinner when that lookup failed.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        binding = views;
        setContentView((CoordinatorLayout) root);

        AppUtils.setNavigationBarBlack(this);
        startedFromIntent = getIntent().getBooleanExtra("start", false);
        setSupportActionBar((Toolbar) binding.toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false); // избежать дублирования заголовка
            ab.setDisplayHomeAsUpEnabled(true);
        }
        history = App.getSession();
        historyLoader = new HistoryLoader(this, history, this);
        api = App.getApiService();
        PlaybackSession res = App.getRepository(this.getApplicationContext());
        // Logs the repository session's title and its position as a Date, for debugging only.
        DebugLog.log(res.getTitle(), new Date(res.getPosition()));

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean offlineCache = getIntent().getBooleanExtra("offline_cached_copy", false);
        // The offline extra forces index 4, "recent". Otherwise the last saved sort position is
        // used, with 0 as the default.
        int spinnerItem = offlineCache ? 4 : sharedPref.getInt("history_sorting_pos", 0);
        // The two arrays line up by index, so the spinner index picks both the label and the type
        // string handed to the listener. Index 4 has to stay "recent" for loadRecentCopy and the
        // offline start.
        final String[] spinnerTypes = new String[]{"serials_movies", "movies_serials", "movies", "serials", "recent"};
        final String[] spinnerItems = new String[]{"Сериалы/Фильмы", "Фильмы/Сериалы", "Фильмы", "Сериалы", "Последние"};

        sortAdapter = new ArrayAdapter
                (this, R.layout.item_spinner, spinnerItems);
        sortAdapter.setDropDownViewResource(R.layout.item_spinner_list);
        ((Spinner) binding.spinner).setAdapter(sortAdapter);
        ((Spinner) binding.spinner).setOnItemSelectedListener(new SortingSelectListener(this, spinnerTypes, sharedPref, 1));
        ((Spinner) binding.spinner).setSelection(spinnerItem);
        // Если запущено как offline-copy, сразу показываем stale копию
        if (offlineCache) {
            // Runs after setSelection, so the stale grid is shown straight away while the
            // listener's load is under way.
            loadRecentCopy();
        }
        // Полную загрузку запускает onItemSelected выбранного пункта спиннера

        ((SwipeRefreshLayout) binding.swipeLayout).setOnRefreshListener(new RefreshListener(this));
        // Picks a random animation style for the loading indicator.
        LoadingIndicators.applyRandomStyle(this, (AVLoadingIndicatorView) binding.loadingIndicator);
        ((GridView) binding.gridView).setOnItemClickListener(new ItemClickListener(this, 1));
        ((Spinner) binding.spinner).setFocusable(true);
        ((Spinner) binding.spinner).setFocusableInTouchMode(false);
        PlaybackUtils.applyFocusZoom((Spinner) binding.spinner, 8f);
        ((Toolbar) binding.toolbar).post(new SwitchRunnable(this, 5));
        // Wires grid focus and selection changes to SelectionListener kind 2.
        AppUtils.setupListFocus((GridView) binding.gridView, new SelectionListener(this, 2));
        ((GridView) binding.gridView).setOnScrollListener(new ScrollListener(this, 2));
        AppUtils.checkUpdateOnStart(this);

        // Needed for onCreateContextMenu to be called on long-press or menu key over the grid.
        registerForContextMenu((GridView) binding.gridView);
    }

    /**
     * Reports false once the activity is finishing or destroyed, so callers can skip UI work.
     */
    public final boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Returns false and changes nothing when the cache file is missing or has no items. Otherwise
     * it fills the grid from the cache, shows a red status strip with the cache time, and arms the
     * failsafe timers.
     */
    public final boolean loadRecentCopy() {
        CachedList entry = RecentListCache.readCache(getApplicationContext(), "isee_recent.json");
        if (entry == null) return false;
        List items = (List) entry.items;
        if (items == null || items.isEmpty()) return false;
        // переключить спиннер на "recent", чтобы отображение логично
        if (binding != null) {
            // Moves the spinner to "recent" only when it is not already there.
            if (((Spinner) binding.spinner).getSelectedItemPosition() != 4)
                ((Spinner) binding.spinner).setSelection(4);
        }
        // Set before rendering so that onResume re-arms the timeout for as long as the copy is
        // displayed.
        recentShown = true;
        // Wraps the cached items in a new ArrayList because showHistory takes that type.
        showHistory(new ArrayList<>((List) entry.items));
        // показать полоску статуса (ошибка + дата)
        if (binding != null) {
            ((TextView) binding.statusText).setVisibility(View.VISIBLE);
            ((TextView) binding.statusText).setBackgroundColor(Color.parseColor("#D32F2F")); // красный
            ((TextView) binding.statusText).setTextColor(Color.WHITE);
            // The pattern gives day.month hour:minute with no year, so a cache written at 9:05 in
            // the evening shows as that day and month followed by "21:05".
            String dt = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(new Date(entry.time));
            ((TextView) binding.statusText).setText(String.format(Locale.getDefault(), "Сервер не отвечает, копия от %s", dt));
            ((TextView) binding.statusText).setOnClickListener(null);
        }
        // Mark that a recent-copy is shown and schedule hung-network failsafe
        cancelPendingRefresh(); // ensure previous pending cancelled
        // Both timers fire after 6000 ms. The timeout goes on uiHandler and the server check on
        // handler, so each is removed along its own path.
        if (recentShown && !isFinishing()) {
            uiHandler.postDelayed(timeoutRunnable, 6000);
            handler.postDelayed(serverCheck, 6000);
        }
        return true;
    }

    /**
     * The server answered again: the failsafe is no longer needed.
     */
    public final void onServerAvailable() {
        cancelPendingRefresh();
    }

    /**
     * Safe to call repeatedly: nulling pendingRequest makes a second call only remove the
     * already-removed runnable.
     */
    public final void cancelPendingRefresh() {
        // убрать таймаут
        uiHandler.removeCallbacks(timeoutRunnable);
        // отменить запрос, если он ещё выполняется
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);

        final int keyCode = event.getKeyCode();
        final View focused = getCurrentFocus();

        // --- find nav icon in toolbar via ViewGroup loop ---
        Toolbar toolbar = (Toolbar) binding.toolbar;
        // Treats the first ImageButton child of the toolbar as the navigation icon. It stays null
        // when the toolbar has none.
        ImageButton navButton = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View c = toolbar.getChildAt(i);
            if (c instanceof ImageButton) {
                navButton = (ImageButton) c;
                break;
            }
        }

        Spinner sort = (Spinner) binding.spinner;
        // True when focus is on the spinner, on the nav button, or on anything inside the toolbar.
        boolean focusOnTop = false;
        if (focused != null) {
            // 1) прямо спиннер?
            if (focused == sort) {
                focusOnTop = true;
            } else if (isDescendantOf(focused, sort)) {
                focusOnTop = true;
            } else if (focused == navButton && navButton != null) {
                focusOnTop = true;
            } else if (navButton != null && isDescendantOf(focused, navButton)) {
                focusOnTop = true;
            } else if (isDescendantOf(focused, (Toolbar) binding.toolbar)) {
                focusOnTop = true;
            }
        }

        // --- определяем, в гридВиев ли мы ---
        GridView grid = (GridView) binding.gridView;
        boolean focusInGrid = false;
        // Focus counts as in the grid when it is on the grid or on one of its item views.
        if (focused == grid || (focused != null && isDescendantOf(focused, grid))) focusInGrid = true;

        // --- В GRID: LEFT на колонке 0 -> finishWithMenu ---
        if (focusInGrid && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int pos = grid.getSelectedItemPosition();
            int cols = grid.getNumColumns();
            // With 4 columns, position 8 gives 8 % 4 == 0 and goes back to the menu, while
            // position 9 lets the grid move left. A single column means every item is in the first
            // column, and no selection (-1) falls through.
            if (pos >= 0 && (cols <= 1 || pos % cols == 0)) {
                // left на первой колонке — вернемся в меню
                finishWithMenu();
                return true;
            }
            // иначе обычный LEFT — пропускаем дальше (super)
        }

        // --- В GRID: DPAD_UP -> если первый элемент/рядок — вернёмся в toolbar (в spinner) ---
        if (focusInGrid && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // The position comes from the focused view first, then from the grid's selection, and
            // last from the remembered selectedPosition.
            int focusedPos = -1;
            if (focused != null) {
                focusedPos = grid.getPositionForView(focused);
            }
            if (focusedPos == -1) focusedPos = grid.getSelectedItemPosition();
            if (focusedPos == -1) focusedPos = selectedPosition;

            int numCols = grid.getNumColumns();
            // When the grid reports no column count, it is estimated from 156 dp columns. For
            // example, a grid 1920 px wide at density 2 gives 312 px columns and 1920 / 312 = 6.
            if (numCols <= 0) {
                int colWidthDp = 156;
                int colWidthPx = (int) (colWidthDp * getResources().getDisplayMetrics().density);
                if (colWidthPx > 0 && grid.getWidth() > 0)
                    numCols = Math.max(1, grid.getWidth() / colWidthPx);
                else numCols = 1;
            }

            boolean firstVisibleIsTop = (grid.getFirstVisiblePosition() == 0);
            // A negative position counts as the first row. Leaving the grid also requires it to be
            // scrolled to the top, so an item in row one of a scrolled grid does not escape.
            boolean isFirstRow = focusedPos < 0 || focusedPos < numCols;

            if (firstVisibleIsTop && isFirstRow) {
                // Remembers the item so that DPAD_DOWN from the toolbar lands back on it.
                if (focusedPos >= 0) selectedPosition = focusedPos;
                if (focusIfVisible(sort)) return true;
                if (focusIfVisible(navButton)) return true;
                // else fallback to default behaviour below (super)
            }
            // else — пропускаем дальше, чтобы внутренняя навигация по гриду сработала
            return super.dispatchKeyEvent(event);
        }

        // --- В TOOLBAR: DPAD_DOWN -> всегда возвращаем фокус в GridView ---
        if (focusOnTop && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Object gridRef = binding.gridView;
            // selectedPosition is used only when it is inside the model's list. With 10 items and
            // selectedPosition 12, the grid's own selection is used, and a negative result becomes
            // 0.
            int pos = (selectedPosition >= 0 && history != null && history.getItems() != null && selectedPosition < history.getItems().size())
                    ? selectedPosition : ((GridView) binding.gridView).getSelectedItemPosition();
            if (pos < 0) pos = 0;
            ((GridView) binding.gridView).setSelection(pos);
            ((GridView) binding.gridView).requestFocus();
            ((GridView)binding.gridView).post(new DispatchRunnable(this, pos, 1));
            return true;
        }

        // --- В TOOLBAR: LEFT/RIGHT ---
        if (focusOnTop) {
            // RIGHT is always consumed in the toolbar and only moves focus to the spinner when it
            // is not there already.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (focused != sort && !isDescendantOf(focused, sort)) {
                    focusIfVisible(sort);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // LEFT moves from the spinner to the nav button, and LEFT on the nav button leaves
                // for the menu. Without a nav button the key is simply swallowed.
                boolean onNav = (focused == navButton || (navButton != null && isDescendantOf(focused, navButton)));
                if (!onNav && navButton != null) {
                    focusIfVisible(navButton);
                    return true;
                }
                if (onNav) {
                    finishWithMenu();
                    return true;
                }
                return true;
            }
        }

        // --- В TOOLBAR: UP подавляем, чтобы фокус не уходил никуда ---
        if (focusOnTop) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Swallowed so that focus cannot leave the top bar upward.
                return true;
            }
        }

        // --- Global safety net: если ничего не сфокусировано или потерян фокус — попытаться поставить фокус на spinner ---
        if (focused == null || (!focusInGrid && !focusOnTop)) {
            // если сетка пуста — предпочитаем spinner
            boolean emptyGrid = (history == null || history.getItems() == null || history.getItems().isEmpty());
            if (emptyGrid) {
                if (focusIfVisible(sort)) return true;
            }
        }

        // --- обработка DPAD_CENTER / ENTER на toolbar: активировать элемент без потери фокуса ---
        if (focusOnTop && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // CENTER or ENTER on the nav icon acts as Back, and on the spinner it opens the
            // dropdown while focus stays where it is.
            if (focused == navButton || (navButton != null && isDescendantOf(focused, navButton))) {
                onBackPressed();
                return true;
            }
            if (focused == sort || isDescendantOf(focused, sort)) {
                sort.performClick();
                return true;
            }
        }

        // default
        return super.dispatchKeyEvent(event);
    }

    /**
     * Возвращается в главное меню с флагом open_menu
     */
    public final void finishWithMenu() {
        // A task root, or an activity opened with "start", has no caller to return to, so it
        // launches RootActivity itself. Otherwise the caller receives RESULT_OK with open_menu
        // set.
        if (startedFromIntent || isTaskRoot()) {
            startActivity(new Intent(getBaseContext(), RootActivity.class).putExtra("open_menu", true));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("open_menu", true));
        }
        finish();
    }

    /**
     * Offline, it either switches to the downloads screen or offers a dialog. Online, it starts a
     * new generation, cancels the previous subscriptions and zips a movies source with a serials
     * source.
     */
    public final void loadHistory(String type) {
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            final HomeSection popularType = AppUtils.getDownloadsSection(getApplicationContext());
            // When the downloads section is the chosen offline target, this screen is replaced by
            // DownloadsActivity and no dialog is shown.
            if (popularType == HomeSection.DOWNLOADS) {
                if (!isFinishing()) {
                    Intent intent = new Intent(this, DownloadsActivity.class);
                    startActivity(intent);
                    finish();
                }
                return;
            }
            if (binding != null) {
                ((SwipeRefreshLayout) binding.swipeLayout).setRefreshing(false);
                LoadingIndicators.hideIndicator((AVLoadingIndicatorView) binding.loadingIndicator);
            }
            if (!isFinishing()) {
                // ISeeCallback kind 1 receives the requested type, so the dialog's choice can act
                // on it.
                DialogUtils.showChoice(this, getResources().getString(R.string.no_network), getResources().getString(R.string.message_turn_on_wifi), getResources().getString(R.string.go_offline), getResources().getString(R.string.cancel), new ISeeCallback(this, type, 1));
            }
        } else {
            HistoryLoader loader = this.historyLoader;
            // Новое поколение запроса: старые ответы будут проигнорированы
            loader.generation++;
            loader.active = false;
            CompositeDisposable disposables = loader.disposables;
            disposables.clear();
            // Captured after the increment and handed to both the background task and the
            // observer, so each belongs to this load only.
            int generation = loader.generation;
            loader.moviesReady = false;
            loader.serialsReady = false;
            // Фоновая задача запускается только при смене типа
            if (!type.equals(loader.cachedType)) {
                Context applicationContext = loader.context.getApplicationContext();
                try {
                    ExecutorPools.ioPool.submit(new HistoryFetchTask(loader, applicationContext, type, generation));
                } catch (RejectedExecutionException e) {
                    DebugLog.logError();
                }
            }
            ISeeActivity activity = loader.activity;
            activity.lastActiveTime = System.currentTimeMillis();
            // Marks the load as in progress. showHistory and showError clear it, and onStart
            // reloads when it is still set.
            activity.historyLoading = true;
            activity.setLoading(true);
            try {
                // Пустой источник подставляется для типа, который не запрашивается
                Observable<PagedResponse> serials = Observable.fromCallable(new ValueSupplier(4));
                boolean serialsOnly = type.equals("serials");
                ApiInterface loaderApi = loader.api;
                Observable<PagedResponse> movies;
                // "serials" gives a placeholder for movies and a paged serials request with
                // arguments 1, 1, 20. "movies" keeps the serials placeholder. Any other type,
                // "recent" included, requests both with page 1.
                if (serialsOnly) {
                    movies = serials;
                } else {
                    Observable<PagedResponse> moviesCall = loaderApi.getHistory("movies", 1);
                    // Registering the subscription in loader.disposables is what lets the next
                    // load, onStop or onDestroy cancel it.
                    Observable<PagedResponse> mapped = moviesCall.doOnSubscribe(disposables::add);
                    // The request runs through the I/O pool, and results are delivered on the
                    // app's scheduler.
                    movies = ExecutorPools.ioPool.asObservable(mapped).observeOn(Schedulers.getScheduler());
                }
                if (!type.equals("movies")) {
                    Observable<PagedResponse> serialsCall;
                    if (type.equals("serials")) {
                        serialsCall = loaderApi.getHistory("serials", 1, 1, 20);
                    } else {
                        serialsCall = loaderApi.getHistory("serials", 1);
                    }
                    Observable<PagedResponse> mapped = serialsCall.doOnSubscribe(disposables::add);
                    serials = ExecutorPools.ioPool.asObservable(mapped).observeOn(Schedulers.getScheduler());
                }
                // zip waits for one item from each source and emits them as a single pair, so
                // nothing is rendered until both sides answer.
                Observable<Pair<PagedResponse, PagedResponse>> combined = Observable.zip(movies, serials, new PairCombiner(16));
                combined.doOnSubscribe(disposables::add)
                        .subscribe(new ResultObserver(generation, loader, 5, type));
                // Returning here skips the error handling that follows, which runs only when
                // building the request threw.
                return;
            } catch (Exception e) {
                // ошибка при построении запроса — показываем диалог ниже
            }
            ((SwipeRefreshLayout) activity.binding.swipeLayout).setRefreshing(false);
            activity.setLoading(false);
            activity.showError("Ошибка!", type);
        }
    }

    // --- showError ---
    public final void showError(String msg, String retryType) {
        // Cleared even when finishing, so onStart does not treat the failed load as still pending.
        historyLoading = false;
        if (isFinishing()) return;
        // The retry choice goes to ISeeCallback kind 0 with the type that failed.
        DialogUtils.showChoice(this,
                getResources().getString(R.string.title_error),
                msg,
                getResources().getString(R.string.retry),
                getResources().getString(R.string.cancel),
                new ISeeCallback(this, retryType, 0));
    }

    /**
     * An empty list shows the empty-state layout and the poster backdrop. A non-empty list hides
     * the backdrop and shows the grid.
     */
    public final void showHistory(ArrayList<MediaItem3> res) {
        final boolean empty = res.size() == 0;
        ((LinearLayout) binding.contentLayout).setVisibility((empty) ? View.VISIBLE : View.INVISIBLE);

        // Отключаем "бесконечные" плейсхолдеры
        ((PosterBackdropView) binding.posterView).setPlaceholders(false);

        // Для пустого списка подгружаем фоновые постеры, если view присоединён к окну и они ещё не загружены
        if (empty) {
            PosterBackdropView posterView = (PosterBackdropView) binding.posterView;
            // Backdrop posters are requested once only: the attached flag, an empty poster list
            // and a view already in a window must all hold. One request is made for movies and one
            // for serials.
            if (!posterView.attached && posterView.posters.isEmpty() && posterView.isAttachedToWindow()) {
                posterView.attached = true;
                PosterLoader.load("movie", new PosterLoadCallback(posterView, 0));
                PosterLoader.load("serial", new PosterLoadCallback(posterView, 1));
            }
        }
        ((PosterBackdropView) binding.posterView).setVisibility((empty) ? View.VISIBLE : View.GONE);

        // Применяем новые элементы к модели
        PagedResponse response = new PagedResponse();
        response.setItems(res);
        history.applyItems(response);

        if (gridAdapter == null) {
            // Новый адаптер
            gridAdapter = new PosterAdapter2(this, history.getItems());
            ((GridView) binding.gridView).setAdapter(gridAdapter);
            ((GridView) binding.gridView).requestFocus();
        } else {
            // Обновляем ссылку на список (adapter хранит ссылку на ArrayList)
            gridAdapter.items = history.getItems();
            // Сброс prefetch — следующий getView пересчитает всё
            gridAdapter.prefetchedUpTo = -1;
            // Resetting prefetchedUpTo to -1 makes the next getView work its prefetch out again
            // from the start.
            gridAdapter.notifyDataSetChanged();
        }

        // Если просили наверх — прокручиваем и форсируем фокус
        if (scrollToTop) {
            scrollToTop = false;
            ((GridView) binding.gridView).setSelection(0);
            ((GridView) binding.gridView).requestFocus();
        }

        // Marks the load as finished before the indicators are hidden.
        historyLoading = false;
        // Скрываем индикаторы
        LoadingIndicators.hideIndicator((AVLoadingIndicatorView) binding.loadingIndicator);
        ((SwipeRefreshLayout) binding.swipeLayout).setRefreshing(false);
    }

    // Сортирует список по времени последнего просмотра (Watch Next и локальные отметки)
    public final void sortByLastWatched(ArrayList list) {
        Context applicationContext = getApplicationContext();
        HashMap watchTimes = WatchNextHelper.loadLastEngagementTimes(applicationContext);
        HashMap lastWatched = new HashMap<>();
        for (MediaItem3 item3 : (ArrayList<MediaItem3>) list) {
            Integer id = item3.getId();
            if (id == null) {
                continue;
            }
            Long watchNextTime = (Long) watchTimes.get(id);
            int intId = id;
            SharedPreferences lastWatchedPrefs = applicationContext.getApplicationContext()
                    .getSharedPreferences("last_watched", 0);
            String key = String.valueOf(intId);
            long fromWatchNext = 0L;
            long saved = lastWatchedPrefs.getLong(key, 0L);
            if (watchNextTime != null) {
                fromWatchNext = watchNextTime;
            }
            // For example, a saved 1000 and a Watch Next 1500 store 1500, while a missing Watch
            // Next entry counts as 0, so the saved value wins.
            lastWatched.put(id, Math.max(saved, fromWatchNext));
        }
        Collections.sort(list, new HistoryComparator(lastWatched, 0));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item menu is inflated only for the grid, the one view registered for a context menu.
        if (v.getId() == R.id.gridView) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.item_menu, menu);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The adapter row id is used as the position in the model's list.
        int listPosition = (int) info.id;
        this.selectedPosition = listPosition;

        MediaItem3 item3 = new MediaItem3();
        // A position past the end leaves an empty MediaItem3. Resume and delete then do nothing,
        // and info does nothing when the id is null.
        boolean valid = (listPosition < history.getItems().size());
        if (valid) item3 = (MediaItem3) history.getItems().get(listPosition);
        MediaItem3 finalItem = item3;
        switch (item.getItemId()) {
            case R.id.action_resume:
                if (valid) PlaybackUtils.loadAndPlay(this, finalItem, 0, 0, -1, true);
                return true;
            case R.id.action_info:
                if (finalItem.getId() != null) {
                    history.setSelectedItem(finalItem);
                    Intent intent = new Intent(this, InfoActivity.class);
                    // Uses request code 0 so that returning from the info screen reaches
                    // onActivityResult, which reloads.
                    startActivityForResult(intent, 0);
                }
                return true;
            case R.id.action_delete:
                if (valid) {
                    // Uses only the part of the title before the first "/", trimmed, so "Title A /
                    // Title B" shows as "Title A" in the confirmation.
                    String name = finalItem.getTitle().split("/")[0].trim();
                    DialogUtils.showChoice(this,
                            getResources().getString(R.string.delete_movie),
                            getResources().getString(R.string.delete_movie_confirmation, name),
                            getResources().getString(R.string.yes),
                            "Отменить",
                            new AppCache(16, this, finalItem, false));
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Player results go to PlaybackUtils, which reloads through the callback when it asks for
        // a refresh. Any result it does not claim reloads the current filter directly.
        boolean res = PlaybackUtils.onPlayerResult(this, requestCode, resultCode, data, refresh -> loadHistory(history.getTypeFilter()));
        if (!res) loadHistory(history.getTypeFilter());
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // Opens RootActivity first because an activity started with "start" has nothing behind it.
        if (startedFromIntent) {
            startActivity(new Intent(getBaseContext(), RootActivity.class));
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        // Closes the job scope, then cancels the loader, pending call and timers before detaching
        // the adapters.
        subscriptionScope.close();
        // Отмена всех RxJava-подписок
        HistoryLoader loader = this.historyLoader;
        if (loader != null) {
            // Advancing the generation lets any reply still in flight tell that it belongs to a
            // cancelled load.
            loader.generation++;
            loader.active = false;
            loader.disposables.clear();
        }
        DebugLog.log();
        // Отменяем все pending-запросы и таймауты
        cancelPendingRefresh();

        // Удаляем все Runnable и сообщения из Handler
        handler.removeCallbacksAndMessages(null);

        // Очищаем listeners и адаптеры
        ((GridView) binding.gridView).setOnItemClickListener(null);
        ((GridView) binding.gridView).setAdapter(null);
        // Nulling the fields after detaching means a later showHistory would create a fresh
        // adapter.
        gridAdapter = null;

        ((Spinner) binding.spinner).setAdapter(null);
        sortAdapter = null;

        compositeDisposable.clear();

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the Back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        DebugLog.log();
        super.onStart();
        // Если с последней загрузки прошло больше 10 минут — обновляем историю
        long processedSec = (System.currentTimeMillis() - lastActiveTime) / 1000;
        if (processedSec > 600 || historyLoading) {
            DebugLog.log(processedSec);
            loadHistory(history.getTypeFilter());
        }
    }

    @Override
    public final void onResume() {
        // Re-arms only the timeout for a displayed cached copy. serverCheck is not posted again
        // here.
        super.onResume();
        DebugLog.log();
        // Если показана кеш-копия — подтверждаем, что нужен timeout
        if (recentShown) {
            // Отменяем старую попытку и ставим новый таймер
            cancelPendingRefresh();

            if (recentShown && !isFinishing()) {
                uiHandler.postDelayed(timeoutRunnable, 6000);
            }
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        DebugLog.log();
    }

    @Override
    public final void onStop() {
        cancelPendingRefresh();
        // Removes a queued serverCheck while the screen is hidden.
        handler.removeCallbacksAndMessages(null);
        // Loads cancelled here are restarted by onStart, as are reloads due after more than
        // 600 s since lastActiveTime.
        subscriptionScope.cancelAll();
        // Отмена RxJava подписок
        HistoryLoader loader = this.historyLoader;
        if (loader != null) {
            // The generation bump and the cleared disposables drop the running load. Since
            // historyLoading stays true, onStart restarts it.
            loader.generation++;
            loader.active = false;
            loader.disposables.clear();
        }
        DebugLog.log();
        cancelPendingRefresh();
        super.onStop();
    }

    /**
     * true schedules the indicator through scheduleHide, and false hides it at once.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            LoadingIndicators.scheduleHide((AVLoadingIndicatorView) binding.loadingIndicator);
        } else {
            LoadingIndicators.hideIndicator((AVLoadingIndicatorView) binding.loadingIndicator);
        }
    }

    // Helper: check if view is descendant of another
    public static boolean isDescendantOf(View view, View possibleAncestor) {
        if (view == null) return false;
        ViewParent p = view.getParent();
        while (p != null) {
            if (p == possibleAncestor) return true;
            p = p.getParent();
        }
        return false;
    }

    // Helper: попытатся установить фокус на вью, вернёт true если фокус успешно поставлен
    public static boolean focusIfVisible(View v) {
        if (v == null) return false;
        if (v.getVisibility() != View.VISIBLE) return false;
        v.setFocusable(true);
        boolean ok = v.requestFocus();
        if (!ok) {
            // попытка с другим тач-режимом
            v.setFocusableInTouchMode(true);
            ok = v.requestFocus();
        }
        if (ok) PlaybackUtils.setHighlightOverlay(v, 8f, 2.5f, true);
        return ok;
    }
}
