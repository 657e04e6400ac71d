/*
 * Opens the collections, TV and bookmarks screens from plain intents after signing in and checks
 * that each shows a name the catalogue server holds. shows() opens the screen and polls its texts
 * for up to 15 s.
 */
package watch.kino.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import watch.kino.activity.BookmarksActivity;
import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.TVActivity;

/**
 * The screens off the start path, each opened from its intent by a signed-in app, show what the
 * stand-in catalogue server (stubs/server) holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.screens_sandbox")
public class ScreensTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    private static boolean shows(Intent intent, String text) throws Exception {
        Activity screen = Host.open(intent);
        // Both sides are lower-cased with the default locale, so a title rendered in capitals
        // still matches.
        return Host.runUntil(() -> Host.texts(screen).stream().anyMatch(t -> t.toLowerCase().contains(text.toLowerCase())), 15000);
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void collectionsShowTheServersCollections() throws Exception {
        assertTrue(shows(intent(CollectionsActivity.class), "Фильмы о дороге домой"));
    }

    @Test
    public void tvShowsTheChannels() throws Exception {
        assertTrue(shows(intent(TVActivity.class), "Новости 24"));
    }

    @Test
    public void bookmarksShowTheFolders() throws Exception {
        assertTrue(shows(intent(BookmarksActivity.class), "Смотреть позже"));
    }
}
