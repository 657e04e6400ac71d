/*
 * Runs the watch list, collection and bookmark-folder screens under Robolectric against the
 * catalogue server Host starts, signing in before every test so the screens load the account's
 * data. The helpers open a screen by intent, follow a grid click to the screen that click starts
 * through Host.next, and poll Host.texts until a title appears or disappears, because server
 * replies reach the screens only while Host runs the main looper. The removal test first creates
 * its own folder and item on the server, then removes them through the long-press dialog.
 */
package watch.kino.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import watch.kino.App;

import watch.kino.R;
import watch.kino.activity.BookmarksActivity;
import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.ISeeActivity;

/**
 * The poster grids (watch list, one collection, one bookmark folder) show the stand-in server's items;
 * a long press removes a bookmark folder or an item from one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.grid_sandbox", shadows = HostPaint.class)
public class GridScreensTest {

    @Before
    public void signIn() throws Exception {
        // Runs before each test; it also starts the server on first use, so every test here talks
        // to the same server for the whole JVM.
        Host.signIn();
    }

    private static void assertShows(Activity screen, String text) {
        // Compares whole shown texts with case ignored and polls for up to 15 s; on timeout the
        // assertion message is the list of texts the screen did show.
        boolean shown = Host.runUntil(() -> Host.texts(screen).stream().anyMatch(text::equalsIgnoreCase), 15000);
        assertTrue(Host.texts(screen).toString(), shown);
    }

    /** Clicks the first entry of a list screen's grid and opens the screen that click starts. */
    private static Activity openFirst(Class<?> list, int grid, String first) throws Exception {
        Activity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), list));
        // The list screen must show its first entry before the click, otherwise the grid may still
        // be empty and position 0 would hit nothing.
        assertShows(screen, first);
        ((GridView) screen.findViewById(grid)).performItemClick(null, 0, 0);
        // Host.next gives null if nothing was started within 5 s, and Host.open then throws on the
        // null intent's component.
        return Host.open(Host.next(screen, 5000));
    }

    /** Long-presses a grid entry and confirms the removal the dialog offers. */
    private static void remove(Activity screen, int position) {
        GridView view = screen.findViewById(R.id.collection_grid);
        // Calls the grid's long-click listener directly with the position as both position and id;
        // getChildAt counts shown children, so it matches the adapter position while the grid is
        // at its top.
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, position);
        // Gives the confirmation dialog 300 ms of looper time to appear before ShadowDialog reads
        // the latest one and its positive button is pressed.
        Host.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean gone(Activity screen, String text) {
        // The reverse of assertShows: true as soon as no shown text equals the given one ignoring
        // case, false after 15 s.
        return Host.runUntil(() -> Host.texts(screen).stream().noneMatch(text::equalsIgnoreCase), 15000);
    }

    @Test
    public void watchListShowsTheWatchedSerial() throws Exception {
        assertShows(Host.open(new Intent(RuntimeEnvironment.getApplication(), ISeeActivity.class)), "Тихая гавань");
    }

    /** Left while a reload is on its way, the watch list loads again when it comes back, with what was watched meanwhile. */
    @Test
    public void watchListLeftWhileLoadingLoadsAgainOnReturn() throws Exception {
        // This test builds the activity itself rather than through Host.open, so it must set the
        // device id that Host.open would set.
        Host.giveDeviceId();
        // The controller is kept so the test can drive pause, stop and resume itself.
        ActivityController<ISeeActivity> watchList = Robolectric.buildActivity(ISeeActivity.class).setup();
        assertShows(watchList.get(), "Тихая гавань");
        // Records watching of item 101 with the arguments 1 and 6 on the server before the reload,
        // so only a load made after this call can show that item.
        App.getApiService().setWatchingInfo(101, 1, 6).execute();
        watchList.pause();
        // The reload is started while the screen is paused, so its reply comes while the screen is
        // in the background.
        watchList.get().loadHistory("serials_movies");
        // Going through the full stop and restart cycle is what must trigger the new load that
        // brings in the item watched meanwhile.
        watchList.stop().restart().start().resume();
        assertShows(watchList.get(), "Северный ветер");
    }

    @Test
    public void collectionShowsItsItems() throws Exception {
        assertShows(openFirst(CollectionsActivity.class, R.id.media_gridview, "Детективы"), "Последний рейс");
    }

    @Test
    public void bookmarkFolderShowsItsItems() throws Exception {
        assertShows(openFirst(BookmarksActivity.class, R.id.collection_grid, "Смотреть позже"), "Сад над морем");
    }

    @Test
    public void bookmarksRemoveAnItemAndThenItsFolder() throws Exception {
        // A fresh folder with item 104 in it keeps the test from removing folders or items other
        // tests rely on.
        int id = App.getApiService().createBookmark("На удаление").execute().body().getFolder().getId();
        App.getApiService().addBookmarkItem(104, id).execute();
        BookmarksActivity folders = (BookmarksActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class));
        assertShows(folders, "На удаление");
        // The folder order comes from the server, so the position is found in the activity's
        // loaded categories; assertShows above has already shown the folder is there.
        int position = 0;
        while (!"На удаление".equals(folders.state.getCategories().get(position).getTitle())) position++;
        ((GridView) folders.findViewById(R.id.collection_grid)).performItemClick(null, position, position);
        Activity folder = Host.open(Host.next(folders, 5000));
        assertShows(folder, "Звёздный путь к дому (две части)");

        // The folder holds only item 104, so position 0 is that item; afterwards the folder list
        // is still open and its folder is removed by the position found above.
        remove(folder, 0);
        assertTrue(Host.texts(folder).toString(), gone(folder, "Звёздный путь к дому (две части)"));
        remove(folders, position);
        assertTrue(Host.texts(folders).toString(), gone(folders, "На удаление"));
    }
}
