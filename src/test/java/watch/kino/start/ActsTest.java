/*
 * Drives the activation, update, bookmark, vote and watch-mark screens of a signed-in app against
 * the server that Host runs. Per-test server behaviour is set through stub.* system properties,
 * which the @After method clears. Helpers open a screen and wait until it shows server data.
 * Results are then read back from the server through the API, polling until they change.
 */
package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import watch.kino.App;
import watch.kino.R;
import watch.kino.activation.ActivationService;
import watch.kino.activity.ActivateActivity;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.TVActivity;
import watch.kino.model.MediaItem3;

/**
 * Activation back-off and code expiry, the update check, bookmarks, votes and watch marks, each
 * driven through the app's screens against the stand-in server (its stub.* settings, see
 * CatalogueServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.acts_sandbox", shadows = HostPaint.class)
public class ActsTest {

    /** The app reads the server's address as it starts, before the first test's @Before. */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Before
    public void signIn() throws Exception {
        // Every test starts signed in, even the activation tests, which then request a fresh code.
        Host.signIn();
    }

    @After
    public void clearSettings() {
        // The stub properties are JVM-wide, so clearing them stops one test's Retry-After, code
        // lifetime or latest version from reaching the next.
        for (String k : new String[]{"stub.retryAfter", "stub.codeTtl", "stub.latest"}) System.clearProperty(k);
    }

    private static Activity activation() throws Exception {
        Activity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), ActivateActivity.class));
        // The screen counts as ready only once a code is shown, which means the code request has
        // returned.
        assertTrue(Host.runUntil(() -> !Host.text(screen, R.id.activate_code).isEmpty(), 15000));
        return screen;
    }

    private static MediaItem3 item(int id) throws Exception {
        // A synchronous API call, so tests can compare server state before and after an action.
        return App.getApiService().getItemDetails(id).execute().body().getItem();
    }

    /**
     * Retries the check for up to 10 s. Checked exceptions from the API call are rethrown
     * unchecked, because the runUntil condition cannot throw them.
     */
    private static boolean server(Callable<Boolean> check) {
        return Host.runUntil(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
    }

    private static Activity info(int id) throws Exception {
        Activity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("video_id", id));
        // Titles such as "Последний рейс / Last Run" are shown only up to " /", so the wait looks
        // for the part before it.
        String title = item(id).getTitle().split(" /")[0];
        assertTrue(Host.runUntil(() -> Host.texts(screen).contains(title), 15000));
        return screen;
    }

    private static AlertDialog dialog() {
        // Lets the dialog open for 300 ms before the latest one is taken, so it is the dialog the
        // click just raised.
        Host.run(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A depth-first search that returns the first EditText under the view, or null if there is
     * none.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            EditText found = editText(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tooManyRequestsWaitsRetryAfterBeforeTheNextPoll() throws Exception {
        // The server answers the first poll with 429 and a Retry-After of 4 s.
        System.setProperty("stub.retryAfter", "4");
        Activity screen = activation();
        long shown = System.currentTimeMillis();
        // The address and code the screen shows are passed to Host.confirm, which lets a later
        // poll succeed.
        Host.confirm(Host.text(screen, R.id.activate_url), Host.text(screen, R.id.activate_code));
        // A non-null next intent means activation finished and the screen moved on.
        Intent next = Host.next(screen, 20000);
        assertNotNull(next);
        // Poll after 1 s gets 429; without the 4 s Retry-After the next poll would come 2 s later.
        assertTrue(System.currentTimeMillis() - shown >= 5000);
    }

    @Test
    public void anExpiredCodeIsReplacedByANewOne() throws Exception {
        // Codes now expire after 2 s, so the first code runs out while the screen waits.
        System.setProperty("stub.codeTtl", "2");
        ActivateActivity screen = (ActivateActivity) activation();
        String old = Host.text(screen, R.id.activate_code);
        assertTrue(Host.runUntil(() -> ActivationService.state == ActivationService.STATE_EXPIRED, 10000));
        // 1.5 s more lets the screen show its expired state before the button label is checked.
        Host.run(1500);
        assertEquals("Получить новый код", screen.retryButton.getText().toString());
        // The lifetime is cleared before the retry so that the new code does not expire again
        // while the test waits for it.
        System.clearProperty("stub.codeTtl");
        screen.retryButton.performClick();
        assertTrue(Host.runUntil(() -> !Host.text(screen, R.id.activate_code).equals(old), 15000));
    }

    /** A screen that checks for updates as it opens (the installed version is the manifest's 1.0). */
    private static Activity updateCheckingScreen() throws Exception {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), TVActivity.class));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadChecked() throws Exception {
        // The server reports 99.0, which is newer than the installed 1.0, so an update dialog is
        // expected.
        System.setProperty("stub.latest", "99.0");
        Activity screen = updateCheckingScreen();
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Host.next(screen, 15000);
        assertNotNull(next);
        // After downloading, the app sends the user to the system setting that allows installs
        // from unknown sources.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
        File apk = new File(screen.getFilesDir(), "updates/kino-watch.apk");
        // The saved package must hold exactly the bytes the server served.
        assertEquals("stand-in update package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void theSameVersionOffersNothing() throws Exception {
        Activity screen = updateCheckingScreen();
        // A last_check time above 0 shows that the check ran. The 3 s that follow give any dialog
        // time to appear.
        assertTrue(Host.runUntil(() -> screen.getSharedPreferences("current_version", 0).getLong("last_check", 0) > 0, 5000));
        Host.run(3000);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
    }

    @Test
    public void anItemGoesToANewBookmarkFolderFromInfo() throws Exception {
        Activity screen = info(102);
        screen.findViewById(R.id.tv_bookmark).performClick();
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        ListView folders = dialog().getListView();
        // The last entry of the folder list is the one for a new folder.
        int last = folders.getAdapter().getCount() - 1;
        folders.performItemClick(null, last, last);
        AlertDialog name = dialog();
        // The name is typed with spaces around it; the server must receive it trimmed.
        editText(name.getWindow().getDecorView()).setText(" Для теста ");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(server(() -> item(102).getBookmarks().stream().anyMatch(b -> "Для теста".equals(b.getTitle()))));
    }

    @Test
    public void likeOnInfoReachesTheServer() throws Exception {
        Activity screen = info(301);
        // Votes are read from the server before the click, so the check needs exactly one more.
        int votes = Integer.parseInt(item(301).getRatingVotes());
        screen.findViewById(R.id.like).performClick();
        assertTrue(server(() -> Integer.parseInt(item(301).getRatingVotes()) == votes + 1));
    }

    @Test
    public void markingAMovieWatchedOnInfoReachesTheServer() throws Exception {
        Activity screen = info(103);
        // Only a change of the watched value is checked, so the test passes whichever state the
        // item started in.
        int before = item(103).getWatched();
        screen.findViewById(R.id.button_subscribe).performClick();
        // Marking watched asks for confirmation first; the positive button sends it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(server(() -> item(103).getWatched() != before));
    }

    @Test
    public void anEpisodeMarkedWatchedReachesTheServer() throws Exception {
        Activity info = info(201);
        info.findViewById(R.id.button_episodes).performClick();
        // The episodes button only requests the next screen; opening the intent it produced brings
        // up the list.
        Activity episodes = Host.open(Host.next(info, 5000));
        AdapterView<?> list = episodes.findViewById(R.id.media_gridview);
        assertTrue(Host.runUntil(() -> list.getChildCount() > 0, 10000));
        int before = item(201).getWatched();
        // The row info names position 2 and id 2, with the first visible child as its view; the
        // handler acts on this info.
        ContextMenu.ContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 2, 2);
        // The activity reads the row from the item's menu info, so the menu item is subclassed to
        // return the prepared row.
        episodes.onContextItemSelected(new RoboMenuItem(R.id.context_menu_watched) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        assertTrue(server(() -> item(201).getWatched() != before));
    }
}
