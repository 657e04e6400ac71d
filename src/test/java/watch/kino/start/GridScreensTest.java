package watch.kino.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import watch.kino.R;
import watch.kino.activity.BookmarksActivity;
import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.ISeeActivity;

/**
 * The poster grids (watch list, one collection, one bookmark folder) show the stand-in server's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.grid_sandbox", shadows = HostPaint.class)
public class GridScreensTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    private static void assertShows(Activity screen, String text) {
        boolean shown = Host.runUntil(() -> Host.texts(screen).stream().anyMatch(text::equalsIgnoreCase), 15000);
        assertTrue(Host.texts(screen).toString(), shown);
    }

    /** Clicks the first entry of a list screen's grid and opens the screen that click starts. */
    private static Activity openFirst(Class<?> list, int grid, String first) throws Exception {
        Activity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), list));
        assertShows(screen, first);
        ((GridView) screen.findViewById(grid)).performItemClick(null, 0, 0);
        return Host.open(Host.next(screen, 5000));
    }

    @Test
    public void watchListShowsTheWatchedSerial() throws Exception {
        assertShows(Host.open(new Intent(RuntimeEnvironment.getApplication(), ISeeActivity.class)), "Тихая гавань");
    }

    @Test
    public void collectionShowsItsItems() throws Exception {
        assertShows(openFirst(CollectionsActivity.class, R.id.media_gridview, "Детективы"), "Последний рейс");
    }

    @Test
    public void bookmarkFolderShowsItsItems() throws Exception {
        assertShows(openFirst(BookmarksActivity.class, R.id.collection_grid, "Смотреть позже"), "Сад над морем");
    }
}
