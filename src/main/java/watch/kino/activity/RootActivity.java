/*
 * Runs the catalog home screen: a grid of titles with a side drawer of categories and a toolbar
 * header made of a sort spinner, a search field and search and filter buttons. onCreate puts the
 * found views into a shared ViewHolder, picks the starting category from the "mode" extra or saved
 * preferences, and starts the account and history requests. dispatchKeyEvent takes D-pad keys
 * before the framework so focus moves between grid, header and drawer by this screen's layout.
 * Request code 1 marks the filter screen: its result resets the grid and loads page 1, while any
 * other result reloads history. onDestroy detaches the adapter and cancels pending requests and
 * subscriptions.
 */
package watch.kino.activity;

import app.logging.DebugLog;

import app.views.ViewHolder;

import app.listeners.LayoutChangeListener2;
import app.listeners.SelectionListener;
import app.listeners.RootNavigator;
import app.listeners.FocusRunnable;
import app.listeners.RootActivityTask;
import app.listeners.DispatchRunnable;
import app.listeners.ActionClickListener;
import app.listeners.KeyListener;

import executor.ExecutorPools;
import executor.TaskExecutor;

import app.navigation.CatalogAdapter;
import app.navigation.SidebarController;
import app.navigation.CatalogItem;
import app.navigation.SidebarCatalogClickListener;
import app.navigation.CatalogScrollListener;
import app.navigation.DrawerToggleListener;
import app.navigation.FocusKeyListener;
import app.navigation.GridSelectionListener;
import app.navigation.NavigationMenuHelper;
import app.navigation.NavigationCallbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import app.callbacks.BooleanCallback;
import app.callbacks.ConfirmDialogCallback;

import app.loader.LoadingHandler;
import app.video.EventTask;

import com.google.android.material.navigation.NavigationView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.content.ProfileLoadCallback;
import app.content.ContentListController;
import app.content.ListState;

import app.scheduler.Schedulers;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.LoadingIndicators;
import app.util.PlaybackUtils;

import watch.kino.App;
import watch.kino.R;
import watch.kino.api.ApiInterface;
import watch.kino.download.DownloadsActivity;
import watch.kino.gui.catalog.CatalogGridView;
import watch.kino.history.HistoryActivity;
import watch.kino.model.PagedResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackSession;
import watch.kino.model.ShowState;
import watch.kino.model.UserResponse;
import watch.kino.utility.SignatureVerifier;

import retrofit2.Call;

import app.intent.IntentExtras;


/**
 * Catalog home screen. The work is split over a SidebarController, a NavigationMenuHelper and a
 * ContentListController that share one ListState. Most overrides here delegate to them, and they reach the
 * framework behaviour through navigator.host and the private super* methods at the end.
 */
public class RootActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, NavigationCallbacks {
    public static final int DEFAULT_INT;
    /**
     * One ListState instance, handed to all three helpers in the constructor, so a value written
     * through one helper can be read through another.
     */
    public final ListState rootState = new ListState();
    public final SidebarController controller;
    public final NavigationMenuHelper keyNavigator;
    public final ContentListController presenter;
    /**
     * Bound to the main looper, so dailyTask always runs on the UI thread. Before onStart posts
     * it, any pending copy is removed, so at most one copy is ever queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built with this activity and 1. It is posted a day after each onStart and removed in onStop.
     */
    public final RootActivityTask dailyTask = new RootActivityTask(this, 1);

    static {
        DEFAULT_INT = 0;
    }

    /**
     * Runs when the instance is built, before onCreate, so the helpers get the shared state and an
     * empty ViewHolder. SidebarController and NavigationMenuHelper both receive that ViewHolder.
     * onCreate fills it through controller.views, and the key and touch handlers read it through
     * keyNavigator.views.
     */
    public RootActivity() {
        ViewHolder viewHolder = new ViewHolder();
        this.controller = new SidebarController(this, rootState, viewHolder, this);
        this.keyNavigator = new NavigationMenuHelper(this, rootState, viewHolder, this);
        this.presenter = new ContentListController(this, rootState, this);
    }

    /**
     * Stops both progress displays. Each view is null-checked because loadingIndicator and
     * refreshLayout are only stored near the end of onCreate.
     */
    public final void hideLoading() {
        ViewHolder views = this.controller.views;
        
        AVLoadingIndicatorView indicator = (AVLoadingIndicatorView) views.loadingIndicator;
        if (indicator != null) LoadingIndicators.hideIndicator(indicator);
        
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) views.refreshLayout;
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    /**
     * NavigationCallbacks hook. It only passes the view to NavigationMenuHelper.setupFocusable.
     */
    @Override
    public void cleanNavigationItemViews(View v) {
        NavigationMenuHelper.setupFocusable(v);
    }

    /**
     * With true, the layout's other ViewGroup children block focus to their descendants, so D-pad
     * moves stay inside the drawer. With false, those children use FOCUS_AFTER_DESCENDANTS again.
     * Children that are not ViewGroups are left alone. If there is no drawer layout, nothing
     * happens.
     */
    public final void setDrawerFocusability(boolean drawerFocused) {
        NavigationMenuHelper navigator = this.keyNavigator;
        ViewGroup drawer = (DrawerLayout) navigator.activity.findViewById(R.id.drawer_layout);
        if (drawer != null) {
            // every drawer child except the navigation view gives up or regains focus
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                if (child instanceof ViewGroup && child != (NavigationView) navigator.views.navigationView) {
                    ((ViewGroup) child).setDescendantFocusability(drawerFocused
                            ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        }
    }

    /**
     * Only ACTION_DOWN events are examined. Each handled case returns true and so consumes the
     * key. Key-up events and unhandled cases fall through to the framework at the end. Focus is
     * sorted into header (spinner, search field, the two toolbar buttons or any toolbar
     * descendant) and grid (the grid or any descendant), and each branch below covers one of these
     * areas.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        NavigationMenuHelper navigator = this.keyNavigator;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            RootActivity activity = navigator.activity;
            View focused = activity.getCurrentFocus();
            View toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
            // The action views are looked up inside the toolbar and stay null until the options
            // menu has been inflated. The header branches further down run only when inHeader is
            // true, so focused is non-null there and a null button can never match it.
            View searchButton = toolbar != null ? toolbar.findViewById(R.id.action_search) : null;
            View filterButton = toolbar != null ? toolbar.findViewById(R.id.action_filter) : null;
            ViewHolder views = navigator.views;

            // first header control: the sort spinner while it is shown, else the search field
            View spinnerView = (Spinner) views.sortSpinner;
            View headerControl;
            if (spinnerView != null && spinnerView.getVisibility() == View.VISIBLE) {
                headerControl = (Spinner) views.sortSpinner;
            } else {
                headerControl = (TextView) views.searchView;
            }

            boolean inHeader = focused != null && (focused == (Spinner) views.sortSpinner
                    || focused == (TextView) views.searchView || focused == searchButton || focused == filterButton
                    || toolbar != null && NavigationMenuHelper.isDescendant(focused, toolbar));
            CatalogGridView grid = (CatalogGridView) views.gridView;
            boolean inGrid = focused == grid
                    || grid != null && focused != null && NavigationMenuHelper.isDescendant(focused, grid);

            // Example with 5 columns, scrolled to the top: selected 3 is in the first row, and 3
            // >= 5/2 = 2, so the search button is tried first, then the filter button, then the
            // header control. Selected 1 tries the header control first. A one-column grid always
            // uses the left order. If no target accepts focus, the key goes on to the framework.
            if (inGrid && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // leaving the first grid row moves focus to the header controls nearest to the selection
                CatalogGridView currentGrid = (CatalogGridView) views.gridView;
                int selected = currentGrid != null ? currentGrid.getSelectedItemPosition() : -1;
                int columns = currentGrid != null ? currentGrid.getNumColumns() : 1;
                // A non-positive column count is treated as 1, so the row tests below still have a
                // valid divisor and bound.
                if (columns <= 0) {
                    columns = 1;
                }
                int firstVisible = currentGrid != null ? currentGrid.getFirstVisiblePosition() : 0;
                // The selected index marks the top row only while the first visible position is 0.
                // Otherwise the grid is scrolled, and UP is left to normal grid movement.
                if (firstVisible == 0 && selected < columns) {
                    boolean moved;
                    if (columns > 1 && selected >= columns / 2) {
                        moved = NavigationMenuHelper.focusView(searchButton) || NavigationMenuHelper.focusView(filterButton)
                                || NavigationMenuHelper.focusView(headerControl);
                    } else {
                        moved = NavigationMenuHelper.focusView(headerControl) || NavigationMenuHelper.focusView(searchButton)
                                || NavigationMenuHelper.focusView(filterButton);
                    }
                    if (moved) {
                        return true;
                    }
                }
            } else if (!inHeader) {
                // Example with 4 columns: positions 0, 4 and 8 (and -1, when nothing is selected)
                // open the drawer, and position 5 goes to the framework. FocusRunnable runs at
                // once, not posted. If the drawer is already open, the key falls through.
                if (inGrid && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // left from the first column opens the drawer
                    CatalogGridView currentGrid = (CatalogGridView) views.gridView;
                    int selected = currentGrid != null ? currentGrid.getSelectedItemPosition() : -1;
                    int columns = currentGrid != null ? currentGrid.getNumColumns() : 1;
                    if (selected <= 0 || selected % (columns <= 0 ? 1 : columns) == 0) {
                        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                        if (drawer != null && !drawer.isDrawerOpen(8388611)) {
                            drawer.openDrawer(8388611);
                            new FocusRunnable(navigator, 1).run();
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                    if (drawer != null && drawer.isDrawerOpen(8388611)) {
                        drawer.closeDrawer(8388611);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                CatalogGridView currentGrid = (CatalogGridView) views.gridView;
                if (currentGrid != null) {
                    if (currentGrid.getSelectedItemPosition() < 0) {
                        ((CatalogGridView) views.gridView).setSelection(0);
                    }
                    ((CatalogGridView) views.gridView).requestFocus();
                    return true;
                }
            } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                // Moves rightwards through the header: spinner or search field to the search
                // button, or to the filter button if that fails; search button to filter button.
                // The key is always consumed, so RIGHT never leaves the header through default
                // focus search, even from the filter button.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (focused != (Spinner) views.sortSpinner && focused != (TextView) views.searchView) {
                        if (focused == searchButton) {
                            NavigationMenuHelper.focusView(filterButton);
                        }
                    } else if (!NavigationMenuHelper.focusView(searchButton)) {
                        NavigationMenuHelper.focusView(filterButton);
                    }
                    return true;
                }
                // UP inside the header is swallowed, because nothing sits above the header.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return true;
                }
                // Confirm keys act on the focused header control. The search and filter screens
                // open with request codes 0 and 1, which onActivityResult tells apart. Any other
                // key in the header, and a confirm key on an unmatched view, goes to the
                // framework.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    Spinner sortSpinner = (Spinner) views.sortSpinner;
                    if (focused == sortSpinner || sortSpinner != null && NavigationMenuHelper.isDescendant(focused, sortSpinner)) {
                        Spinner clickedSpinner = (Spinner) views.sortSpinner;
                        if (clickedSpinner != null) {
                            clickedSpinner.performClick();
                            return true;
                        }
                    }
                    if (focused == searchButton) {
                        activity.startActivityForResult(new Intent(activity, SearchActivity.class), 0);
                        return true;
                    }
                    if (focused == filterButton) {
                        Intent filterIntent = new Intent(activity, FilterActivity.class);
                        Bundle extras = new Bundle();
                        // The current type index goes to the filter screen under
                        // "current_type_id"; its result comes back with request code 1.
                        extras.putInt("current_type_id", navigator.filters.typeIndex);
                        filterIntent.putExtras(extras);
                        activity.startActivityForResult(filterIntent, 1);
                        return true;
                    }
                    View searchView = (TextView) views.searchView;
                    if (focused == searchView && searchView != null) {
                        searchView.performClick();
                        return true;
                    }
                }
            } else if (focused == filterButton) {
                // LEFT from the filter button goes back to the search button, then to the header
                // control. If neither accepts focus, the framework handles the key.
                if (NavigationMenuHelper.focusView(searchButton) || NavigationMenuHelper.focusView(headerControl)) {
                    return true;
                }
            } else if (focused == searchButton) {
                // LEFT from the search button goes to the header control first. The drawer opens
                // only when that control cannot take focus.
                if (NavigationMenuHelper.focusView(headerControl)) {
                    return true;
                }
                DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                if (drawer != null && !drawer.isDrawerOpen(8388611)) {
                    drawer.openDrawer(8388611);
                    new FocusRunnable(navigator, 1).run();
                    return true;
                }
            } else if (focused == (Spinner) views.sortSpinner || focused == (TextView) views.searchView
                    || toolbar != null && NavigationMenuHelper.isDescendant(focused, toolbar)) {
                // LEFT from the leftmost header controls opens a closed drawer. With the drawer
                // already open, the key falls to the framework.
                DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                if (drawer != null && !drawer.isDrawerOpen(8388611)) {
                    drawer.openDrawer(8388611);
                    new FocusRunnable(navigator, 1).run();
                    return true;
                }
            }
        }
        // Goes through the private helper, because calling dispatchKeyEvent again would re-enter
        // this override.
        return navigator.host.callSuperDispatchKeyEvent(keyEvent);
    }

    /**
     * On every touch event, not just the first, the header controls lose focusable-in-touch-mode
     * before dispatch, so touch input does not leave them holding focus. Their D-pad focusability,
     * set in onCreate, is unchanged.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NavigationMenuHelper navigator = this.keyNavigator;
        ViewHolder views = navigator.views;
        View sortSpinner = (Spinner) views.sortSpinner;
        if (sortSpinner != null) {
            sortSpinner.setFocusableInTouchMode(false);
        }
        View searchView = (TextView) views.searchView;
        if (searchView != null) {
            searchView.setFocusableInTouchMode(false);
        }
        View toolbar = (Toolbar) navigator.activity.findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            View searchButton = toolbar.findViewById(R.id.action_search);
            if (searchButton != null) {
                searchButton.setFocusableInTouchMode(false);
            }
            View filterButton = toolbar.findViewById(R.id.action_filter);
            if (filterButton != null) {
                filterButton.setFocusableInTouchMode(false);
            }
        }
        return navigator.host.superDispatchTouchEvent(motionEvent);
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it shows a choice dialog with OK and
     * cancel buttons, and the answer reaches yesNoListener through ConfirmDialogCallback.
     */
    public final void showDialog(String text, BooleanCallback yesNoListener) {
        SidebarController c = this.controller;
        RootActivity activity = c.context;
        if (activity.isFinishing()) return;
        
        String title = activity.getResources().getString(R.string.great_search_are_you_sure);
        String noBtn = activity.getResources().getString(R.string.cancel);
        String yesBtn = activity.getResources().getString(R.string.ok);
        
        DialogUtils.showChoice(activity, title, text, yesBtn, noBtn, new ConfirmDialogCallback(yesNoListener));
    }

    /**
     * Called from onCreate and from every activity result whose request code is not 1. Each call
     * adds one more subscription to state.cache, and ProfileLoadCallback handles the reply, as it
     * does for the account request in onCreate.
     */
    public final void loadHistory() {
        ContentListController pres = this.presenter;
        ListState state = pres.state;
        
        // This always loads page 1 of the "serials" history. The result arrives on the UI
        // scheduler. The subscription belongs to state.cache, which onDestroy clears.
        Observable<PagedResponse> historyCall = state.api.getHistory("serials", 1);
        CompositeDisposable subscriptions = state.cache;
        ExecutorPools.catalogPool.asObservable(historyCall).observeOn(Schedulers.getScheduler())
                .doOnSubscribe(subscriptions::add).subscribe(new ProfileLoadCallback(pres));
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // Request code 1 comes only from the filter screen. Its result code and data are ignored,
        // and the grid reloads either way. Codes 0 (search, history and the ISee screen) reload
        // history instead.
        if (i != 1) {
            loadHistory();
            if (intent != null && intent.getBooleanExtra("open_menu", false)) {
                NavigationMenuHelper keyNav = this.keyNavigator;
                View drawer = (DrawerLayout) keyNav.activity.findViewById(R.id.drawer_layout);
                // Posted to the drawer layout so it runs after the current layout pass. This is
                // the same step onCreate takes for its own "open_menu" extra.
                if (drawer != null) drawer.post(new EventTask(keyNav, drawer, 22));
            }
        } else {
            SidebarController contrl = this.controller;
            ViewHolder views = contrl.views;
            ((SwipeRefreshLayout) views.refreshLayout).setRefreshing(true);
            
            // The refresh spinner is shown and the filter label and grid are reset before
            // loadItems asks for page 1 with the current media filter, sort key, search query and
            // paging.
            contrl.updateFilterLabel();
            contrl.resetGrid();
            ((CatalogGridView) views.gridView).requestFocus();
            
            ListState st = this.rootState;
            this.presenter.loadItems(1, st.filter.getMediaFilter(), st.filter.getSortKey(), st.filter.getSearchQuery(),
                    st.filter.getPaging(), true);
        }
        // The framework handler runs after both branches, whatever the request code.
        super.onActivityResult(i, i2, intent);
    }

    /**
     * Back goes through up to three stages. First it closes an open drawer. Next, if the grid is
     * scrolled, it scrolls to the top and posts a refocus. Otherwise it shows the double-press
     * toast and sets focusLocked. A press while focusLocked is still set exits through the
     * framework's back handling.
     */
    @Override
    public final void onBackPressed() {
        NavigationMenuHelper pNav = this.keyNavigator;
        RootActivity activity = pNav.activity;
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        
        if (drawer.isDrawerOpen(8388611)) {
            drawer.closeDrawer(8388611);
        } else if (pNav.focusLocked) {
            pNav.host.superOnBackPressed();
        } else {
            ViewHolder hv = pNav.views;
            CatalogGridView gv = (CatalogGridView) hv.gridView;
            
            if (gv != null && gv.getFirstVisiblePosition() != 0) {
                DebugLog.logVerbose(new Object[0]);
                
                CatalogGridView targetGrid = (CatalogGridView) hv.gridView;
                targetGrid.smoothScrollToPosition(0);
                ((CatalogGridView) hv.gridView).post(new app.navigation.FocusRunnable(pNav, 0));
            } else {
                pNav.focusLocked = true;
                // A failing toast is only logged, so focusLocked stays set and the delayed
                // runnable is still posted.
                try {
                    Toast toast = Toast.makeText(activity, R.string.double_press, 0);
                    toast.show();
                } catch (RuntimeException e) {
                    DebugLog.logError(new Object[0]);
                }
                // A handler made with no arguments binds to the current thread's looper, which is
                // the main thread here. The runnable fires 2000 ms, or two seconds, after the
                // press.
                new Handler().postDelayed(new app.navigation.FocusRunnable(pNav, 1), 2000L);
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        ContextMenu.ContextMenuInfo mInfo = menuItem.getMenuInfo();
        MediaItem3 target = null;
        
        // The menu position maps to a CatalogItem only when the adapter exists and the position is
        // in range. Otherwise target stays null and the framework gets the item.
        if (mInfo != null) {
            int pos = ((AdapterView.AdapterContextMenuInfo) mInfo).position;
            SidebarController localContr = this.controller;
            CatalogAdapter adapter = (CatalogAdapter) localContr.views.adapter;
            
            if (adapter != null && pos >= 0 && pos < adapter.getItemCount()) {
                target = ((CatalogItem) adapter.getItem(pos)).video;
            }
        }
        
        if (target == null) {
            return super.onContextItemSelected(menuItem);
        }
        
        int itemId = menuItem.getItemId();
        if (itemId != R.id.details) {
            // Play is consumed even when the video has no id, in which case nothing starts.
            if (itemId == R.id.play) {
                if (target.getId() != null) {
                    PlaybackUtils.loadAndPlay(this, target, 0, 0, -1, true);
                }
                return true;
            }
        } else if (target.getId() != null) {
            // The start time is taken before the request is queued, and LoadingHandler gets it
            // together with the activity, the ShowState read from this activity's intent, and the
            // chosen video.
            long startMs = System.currentTimeMillis();
            ApiInterface iApi = App.getApiService();
            ShowState mState = IntentExtras.readShowState(this.getIntent());
            
            iApi.getItemDetails(target.getId()).enqueue(new LoadingHandler(startMs, this, mState, target));
        }
        
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Order matters here. The ListState fields are filled before any helper runs. Views go into
     * the ViewHolder as they are found. The starting category is chosen while the grid and refresh
     * layout are still absent from the ViewHolder. Then come the account and history requests, and
     * last the grid and its listeners.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        
        DebugLog.logVerbose(new Object[0]);
        
        // When the signature check fails, an informational dialog is shown, and startup carries on
        // anyway.
        if (!SignatureVerifier.isOfficialBuild(this)) {
            DialogUtils.showInfo(this, "Это неофициальная копия приложения: она подписана другим ключом. Установите приложение из официального источника.");
        }
        
        this.rootState.api = App.getApiService();
        this.rootState.filter = App.getSession();
        // navigator and pageLoader each get their own RootNavigator built on this activity.
        this.rootState.selection.navigator = new RootNavigator(this);
        this.rootState.selection.pageLoader = new RootNavigator(this);
        
        // The latest playback session is only logged with its title and position as a date.
        PlaybackSession latestSession = App.getRepository(this);
        DebugLog.logVerbose(latestSession.getTitle(), new Date(latestSession.getPosition()));
        
        SidebarController rootCtrl = this.controller;
        RootActivity cactivity = rootCtrl.context;
        
        Toolbar topBar = cactivity.findViewById(R.id.my_toolbar);
        cactivity.setSupportActionBar(topBar);
        
        ActionBar ba = cactivity.getSupportActionBar();
        if (ba != null) {
            ba.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            ba.setDisplayHomeAsUpEnabled(true);
            ba.setDisplayShowTitleEnabled(false);
        }
        
        AppUtils.setNavigationBarBlack(cactivity);
        
        ViewHolder activityViews = rootCtrl.views;
        TextView stv = cactivity.findViewById(R.id.search_view);
        activityViews.searchView = stv;
        
        if (stv != null) {
            // The search field can take D-pad focus but not touch-mode focus, grows by 8.0 through
            // applyFocusZoom when focused, and sends clicks to ActionClickListener.
            stv.setFocusable(true);
            ((TextView) activityViews.searchView).setFocusableInTouchMode(false);
            PlaybackUtils.applyFocusZoom((TextView) activityViews.searchView, 8.0F);
            ((TextView) activityViews.searchView).setOnClickListener(new ActionClickListener(rootCtrl, 2));
        }
        
        Spinner sptr = cactivity.findViewById(R.id.date_filter_spinner);
        activityViews.sortSpinner = sptr;
        activityViews.titleView = cactivity.findViewById(R.id.toolbar_title);
        
        if (sptr != null) {
            sptr.setFocusable(true);
            ((Spinner) activityViews.sortSpinner).setFocusableInTouchMode(false);
            PlaybackUtils.applyFocusZoom((Spinner) activityViews.sortSpinner, 8.0F);
        }
        
        // Example: "mode" 3 gives the pair (3, 1), so mmult is chosen with position 1. Without the
        // extra or saved values, the pair is (1, 0), and type 1 reaches the default case, mtypes.
        // Any code outside 2 to 9 also maps to mtypes.
        Pair<Integer, Integer> cPrefs;
        int menuIntent = cactivity.getIntent().getIntExtra("mode", 0);
        RootActivity host = rootCtrl.host;
        if (menuIntent != 0) {
            cPrefs = new Pair<>(menuIntent, 1);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(host.presenter.activity.getApplicationContext());
            cPrefs = new Pair<>(sp.getInt("type_spinner", 1), sp.getInt("pos_spinner", 0));
        }
        
        int typeCode = cPrefs.first;
        int posCode = cPrefs.second;
        
        ListState stObj = rootCtrl.filters;
        stObj.positionIndex = posCode;
        
        int targetId;
        switch (typeCode) {
            case 2: targetId = R.id.mserials; break;
            case 3: targetId = R.id.mmult; break;
            case 4: targetId = R.id.m4k; break;
            case 5: targetId = R.id.m3d; break;
            case 6: targetId = R.id.mconcerts; break;
            case 7: targetId = R.id.mdocfilms; break;
            case 8: targetId = R.id.mdocserials; break;
            case 9: targetId = R.id.mtvshow; break;
            default: targetId = R.id.mtypes;
        }
        
        // selectedMenuId is written before onMenuItemSelected runs. onNavigationItemSelected
        // compares against it to skip a reload, and onStart re-checks it in the drawer.
        stObj.selectedMenuId = targetId;
        int position = stObj.positionIndex;
        ContentListController hostPresenter = host.presenter;
        hostPresenter.onMenuItemSelected(targetId, position);
        
        Spinner sSort = (Spinner) activityViews.sortSpinner;
        // The sort listener is attached only after the starting category has been applied above.
        sSort.setOnItemSelectedListener(new SelectionListener(rootCtrl, 3));
        
        DrawerLayout drlayout = cactivity.findViewById(R.id.drawer_layout);
        drlayout.setDescendantFocusability(262144);
        
        RootActivity toggleActivity = rootCtrl.context;
        // syncState runs after the listener is added, so the toolbar's drawer indicator matches
        // the drawer's current state.
        ActionBarDrawerToggle adt = new DrawerToggleListener(rootCtrl, toggleActivity, drlayout, topBar);
        drlayout.addDrawerListener(adt);
        adt.syncState();
        
        NavigationView nv = cactivity.findViewById(R.id.nav_view);
        activityViews.navigationView = nv;
        
        // With clipping off, children of the navigation view can draw beyond its bounds and
        // padding.
        nv.setClipChildren(false);
        ((NavigationView) activityViews.navigationView).setClipToPadding(false);
        ((NavigationView) activityViews.navigationView).setCheckedItem(stObj.selectedMenuId);
        ((NavigationView) activityViews.navigationView).setNavigationItemSelectedListener(host);
        ((NavigationView) activityViews.navigationView).setOnKeyListener(new KeyListener(rootCtrl, 2));
        ((NavigationView) activityViews.navigationView).getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener2(rootCtrl, 1));
        
        // The call is kept in currentRequest so onDestroy can cancel it while it is still in
        // flight.
        Call<UserResponse> apiCall = App.getApiService().getAccontInfo();
        hostPresenter.state.currentRequest = apiCall;
        apiCall.enqueue(new ProfileLoadCallback(hostPresenter));
        
        // The "open_menu" extra is handled by an EventTask, code 22, posted to the drawer layout,
        // the same step onActivityResult takes.
        boolean autoOp = cactivity.getIntent().getBooleanExtra("open_menu", false);
        NavigationMenuHelper kbrd = host.keyNavigator;
        if (autoOp) {
            View mainVw = ((DrawerLayout) kbrd.activity.findViewById(R.id.drawer_layout));
            if (mainVw != null) {
                mainVw.post(new EventTask(kbrd, mainVw, 22));
            }
        }
        
        host.loadHistory();
        
        SwipeRefreshLayout sRefreshLayout = cactivity.findViewById(R.id.swipeRefreshLayout);
        activityViews.refreshLayout = sRefreshLayout;
        sRefreshLayout.setOnRefreshListener(new SidebarCatalogClickListener(rootCtrl));
        
        AVLoadingIndicatorView loadView = cactivity.findViewById(R.id.loading_indicator);
        activityViews.loadingIndicator = loadView;
        // A random indicator style is applied, and a hide is then scheduled through
        // LoadingIndicators.
        LoadingIndicators.applyRandomStyle(cactivity, loadView);
        LoadingIndicators.scheduleHide((AVLoadingIndicatorView) activityViews.loadingIndicator);
        
        CatalogGridView mView = cactivity.findViewById(R.id.grid_view);
        activityViews.gridView = mView;
        
        // This sets the framework's UP target. dispatchKeyEvent handles UP from the first row
        // before the framework does, so this applies only when that handling falls through.
        mView.setNextFocusUpId(R.id.date_filter_spinner);
        ((CatalogGridView) activityViews.gridView).setOnItemClickListener(new SidebarCatalogClickListener(rootCtrl));
        ((CatalogGridView) activityViews.gridView).setOnItemKeyListener(new FocusKeyListener(rootCtrl, 0));
        ((CatalogGridView) activityViews.gridView).setOnSelectionChangedListener(new GridSelectionListener(rootCtrl, 0));
        ((CatalogGridView) activityViews.gridView).addOnScrollListener(new CatalogScrollListener(rootCtrl));
        
        // the toolbar's navigation button is its first ImageButton child
        ImageButton butt = null;
        for (int ebI = 0; ebI < topBar.getChildCount(); ebI++) {
            if (topBar.getChildAt(ebI) instanceof ImageButton) {
                butt = ((ImageButton) topBar.getChildAt(ebI));
                break;
            }
        }
        // If the toolbar has no ImageButton child, no key listener is attached.
        if (butt != null) {
            butt.setOnKeyListener(new FocusKeyListener(rootCtrl, 1));
        }
        
        AppUtils.checkUpdateOnStart(this);
        
        // Registering the grid here matches the R.id.grid_view check in onCreateContextMenu.
        toggleActivity.registerForContextMenu((CatalogGridView) activityViews.gridView);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu cmu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(cmu, view, contextMenuInfo);
        // Only the grid gets long_menu_list, and onContextItemSelected handles its details and
        // play items.
        if (view.getId() == R.id.grid_view) {
            getMenuInflater().inflate(R.menu.long_menu_list, cmu);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        SidebarController cntroller = this.controller;
        AppCompatActivity activity = cntroller.context;
        activity.getMenuInflater().inflate(R.menu.menu_search, menu);
        
        Toolbar tBar = activity.findViewById(R.id.my_toolbar);
        if (tBar != null) {
            tBar.setClipChildren(false);
            tBar.setClipToPadding(false);
            // Posted to the toolbar so it runs after the toolbar has laid out the inflated action
            // views.
            tBar.post(new EventTask(menu, tBar, 20));
        }
        
        View dsp = (Spinner) cntroller.views.sortSpinner;
        if (dsp != null) {
            // DOWN from the spinner points at the grid for the framework's focus search. Returning
            // true lets the menu show.
            dsp.setNextFocusDownId(R.id.grid_view);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        DebugLog.logVerbose(new Object[0]);
        
        SidebarController curCtrl = this.controller;
        // busy is set and the adapter is marked released, with its requests cancelled, before the
        // grid lets go of it. Clearing the ViewHolder references means later readers of gridView
        // or adapter get null.
        curCtrl.busy = true;
        ViewHolder targetViews = curCtrl.views;
        
        CatalogAdapter addka = (CatalogAdapter) targetViews.adapter;
        if (addka != null) {
            addka.released = true;
            addka.requests.cancelAll();
        }
        
        RecyclerView grid = (CatalogGridView) targetViews.gridView;
        if (grid != null) {
            grid.setAdapter(null);
        }
        targetViews.gridView = null;
        targetViews.adapter = null;
        
        Spinner sortSpinner = (Spinner) targetViews.sortSpinner;
        if (sortSpinner != null) {
            sortSpinner.setAdapter(null);
        }
        
        // Pending presenter work, the in-flight account call and every Rx subscription in the
        // cache are stopped before the framework's onDestroy. Clearing a CompositeDisposable
        // disposes all the subscriptions it holds.
        this.presenter.cancelPending();
        
        ListState lState = this.rootState;
        Call request = lState.currentRequest;
        if (request != null) {
            request.cancel();
        }
        
        lState.cache.clear();
        super.onDestroy();
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        int key = menuItem.getItemId();
        ListState tState = this.rootState;
        
        // Every id except mcont is recorded as currentPage, the non-grid screens included.
        if (key != R.id.mcont) {
            tState.currentPage = key;
        }
        
        boolean isGridType = false;
        switch (key) {
            case R.id.mtypes:
            case R.id.mserials:
            case R.id.mmult:
            case R.id.m4k:
            case R.id.m3d:
            case R.id.mconcerts:
            case R.id.mdocfilms:
            case R.id.mdocserials:
            case R.id.mtvshow:
                isGridType = true;
        }
        
        NavigationMenuHelper kbrd = this.keyNavigator;
        // The version entry closes the drawer and runs an update check. It is the only path that
        // returns true without posting RootActivityTask.
        if (key == R.id.mcont) {
            DrawerLayout drawerLayout = (DrawerLayout) kbrd.activity.findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(8388611);
            AppUtils.checkForUpdateWithDialog(this);
            return true;
        }
        
        if (key == R.id.msett) {
            startActivity(new Intent(getBaseContext(), SettingsActivity.class));
        } else if (key == R.id.mhistory) {
            // History and the ISee screen open with request code 0, so returning from them reloads
            // history in onActivityResult.
            startActivityForResult(new Intent(getBaseContext(), HistoryActivity.class), 0);
        } else if (key == R.id.miseeEntries) {
            startActivityForResult(new Intent(getBaseContext(), ISeeActivity.class), 0);
        } else if (key == R.id.mbookmark) {
            startActivity(new Intent(getBaseContext(), BookmarksActivity.class));
        } else if (key == R.id.mdownload) {
            startActivity(new Intent(getBaseContext(), DownloadsActivity.class));
        } else if (key == R.id.mcollections) {
            startActivity(new Intent(getBaseContext(), CollectionsActivity.class));
        } else if (key == R.id.m_tv_channels) {
            startActivity(new Intent(getBaseContext(), TVActivity.class));
        } else if (isGridType) {
            menuItem.setChecked(true);
            
            NavigationView pNav = (NavigationView) this.controller.views.navigationView;
            if (pNav != null) {
                pNav.setCheckedItem(key);
            }
            
            // reload only when the category changed or the filter asks for it
            if (key != tState.selectedMenuId || tState.filter.getPaging().enabled) {
                // The DispatchRunnable is stored in tState.loader, not run here. A refocus is
                // posted 700 ms later.
                tState.loader = new DispatchRunnable(this, key, 3);
                
                Handler handler = new Handler();
                handler.postDelayed(new FocusRunnable(kbrd, 0), 700L);
            }
        }
        
        // Every path except mcont queues RootActivityTask(this, 0) on a handler for the current
        // thread.
        new Handler().post(new RootActivityTask(this, 0));
        return isGridType;
    }

    /**
     * Search and filter use the same request codes, 0 and 1, as the key handling. Every item
     * returns true, so none reach the framework's handler.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem mItem) {
        int targetId = mItem.getItemId();
        
        if (targetId == R.id.action_search) {
            Intent searchInt = new Intent(getBaseContext(), SearchActivity.class);
            startActivityForResult(searchInt, 0);
        }
        
        if (targetId == R.id.action_filter) {
            Intent filterInt = new Intent(getBaseContext(), FilterActivity.class);
            Bundle bPkg = new Bundle();
            bPkg.putInt("current_type_id", this.rootState.typeIndex);
            filterInt.putExtras(bPkg);
            startActivityForResult(filterInt, 1);
        }
        return true;
    }

    /**
     * Reposts dailyTask with a delay of 86400000 ms, or 24 hours, so the day is counted again from
     * each start. The navigating flag is cleared only when a network is connected and is otherwise
     * left as it was.
     */
    @Override
    public final void onStart() {
        super.onStart();
        DebugLog.logVerbose(new Object[0]);
        
        this.mainHandler.removeCallbacks(this.dailyTask);
        this.mainHandler.postDelayed(this.dailyTask, 86400000L);
        
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            this.rootState.navigating = false;
        }
        
        SidebarController rvGlob = this.controller;
        ViewHolder elements = rvGlob.views;
        
        Menu menu = ((NavigationView) elements.navigationView).getMenu();
        MenuItem verItem = menu.findItem(R.id.mcont);
        // Only the first space-separated part of versionName is shown: "1.2.3 beta" becomes
        // "1.2.3".
        verItem.setTitle("Версия: " + App.versionName.split(" ")[0]);
        verItem.setEnabled(true);
        
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(rvGlob.context);
        Set<String> mvList = sPref.getStringSet("menu_items", null);
        
        // older saved menu sets get the TV entry added once
        if (mvList != null && !sPref.getBoolean("menu_items_tv_added", false)) {
            // The set is copied before it is changed, because the instance returned by
            // getStringSet must not be modified. The flag is saved in the same apply, so the
            // migration runs once.
            HashSet<String> mds = new HashSet<>(mvList);
            mds.add("tv");
            sPref.edit().putStringSet("menu_items", mds).putBoolean("menu_items_tv_added", true).apply();
            mvList = mds;
        }
        
        // With no saved set, the visibility of these entries is left as the menu resource defines
        // it.
        if (mvList != null) {
            menu.findItem(R.id.m_tv_channels).setVisible(mvList.contains("tv"));
            menu.findItem(R.id.mmult).setVisible(mvList.contains("mult"));
            menu.findItem(R.id.m4k).setVisible(mvList.contains("4k"));
            menu.findItem(R.id.m3d).setVisible(mvList.contains("3d"));
            menu.findItem(R.id.mconcerts).setVisible(mvList.contains("concert"));
            menu.findItem(R.id.mdocfilms).setVisible(mvList.contains("doc_film"));
            menu.findItem(R.id.mdocserials).setVisible(mvList.contains("doc_serial"));
            menu.findItem(R.id.mtvshow).setVisible(mvList.contains("tv_show"));
        }
        
        ((NavigationView) elements.navigationView).setCheckedItem(rvGlob.filters.selectedMenuId);
    }

    /**
     * Removing the task here means it never fires while the activity is stopped.
     */
    @Override
    public final void onStop() {
        DebugLog.logVerbose(new Object[0]);
        
        this.mainHandler.removeCallbacks(this.dailyTask);
        super.onStop();
    }

    /**
     * These helpers reach the AppCompatActivity behaviour for calls made through navigator.host.
     * Calling the public methods there would re-enter this class's overrides.
     */
    private boolean callSuperDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    private boolean superDispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
