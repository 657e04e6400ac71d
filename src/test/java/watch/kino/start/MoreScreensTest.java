/*
 * Opens the settings, speed test, filter, search, comments and info screens from plain intents
 * under Robolectric and checks what each shows or sends to the API. Each test signs in first.
 * Settings tests get the fragment through settings(), then drive a preference with
 * callChangeListener or performClick and read the result back from the API, the system settings
 * store or the latest dialog. Waits go through Host.runUntil with a timeout in milliseconds,
 * because screens fill in after they open. The emulated-error test resets the static
 * FakeErrorInterceptor.failureMode in a finally block so later API calls in the run are not failed
 * by it.
 */
package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.network.FakeErrorInterceptor;
import app.network.NetworkHelper;
import app.settings.SettingsFragment;
import cache.AppCache;
import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.CommentsActivity;
import watch.kino.activity.FilterActivity;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.SearchActivity;
import watch.kino.activity.SettingsActivity;
import watch.kino.activity.SpeedtestActivity;
import watch.kino.data.VideoProvider;
import watch.kino.model.SelectableItem;

/** Settings, speed test, filter, search and comments, each opened from the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.more_sandbox", shadows = HostPaint.class)
public class MoreScreensTest {

    /**
     * Runs before every test, so each screen opens in a signed-in app.
     */
    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    /**
     * Explicit intent for the given activity class on the test application's context; callers add
     * the extras the screen's real caller would put there.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * True once any string Host.texts returns for the screen contains text, compared
     * case-sensitively and polled for up to 15 s; false if it never appears.
     */
    private static boolean shows(Activity screen, String text) {
        return Host.runUntil(() -> Host.texts(screen).stream().anyMatch(t -> t.contains(text)), 15000);
    }

    /** The settings screen, as SettingsFragment shows it. */
    private static PreferenceFragmentCompat settings() throws Exception {
        // The preference fragment sits in android.R.id.content, so it is looked up by that
        // container id; the cast throws if something else is placed there.
        SettingsActivity screen = (SettingsActivity) Host.open(intent(SettingsActivity.class));
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The value of the list's entry that reads entry, as a person picks it; null if none does. */
    private static CharSequence valueOf(ListPreference list, String entry) {
        // Entries and entry values are parallel arrays, so the index of the matching visible label
        // gives the stored value; a match at index 2, for example, returns getEntryValues()[2].
        // The comparison is exact.
        for (int i = 0; i < list.getEntries().length; i++) {
            if (list.getEntries()[i].toString().equals(entry)) return list.getEntryValues()[i];
        }
        return null;
    }

    /** Title, message and confirming button of the message dialog shown last. */
    private static String dialog() {
        // Gives an empty string when no dialog was shown, when the latest one is not an AppCompat
        // AlertDialog or when it is no longer showing, so callers polling with startsWith keep
        // waiting instead of hitting a missing view.
        Dialog shown = ShadowDialog.getLatestDialog();
        if (!(shown instanceof AlertDialog) || !shown.isShowing()) return "";
        // Joins title, message and positive button text with '|'. A dialog titled A with message B
        // and button C gives "A|B|C", and the tests match on the start or end of this string.
        return ((TextView) shown.findViewById(R.id.alertTitle)).getText() + "|" + ((TextView) shown.findViewById(android.R.id.message)).getText()
                + "|" + ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).getText();
    }

    @Test
    public void settingsSendTheChosenServerToTheApi() throws Exception {
        PreferenceFragmentCompat settings = settings();
        ListPreference server = settings.findPreference("server");
        // The server list is only acted on once it is enabled, which the test takes as a sign that
        // the settings model has loaded.
        assertTrue(Host.runUntil(server::isEnabled, 15000));
        // Sends the entry value "2" as if a person had picked it in the list.
        server.callChangeListener("2");
        // First waits for the local model to mark the second option selected, then re-reads the
        // device settings straight from the API. Exactly the option with id 2 must be 1 and every
        // other option 0, so this checks what the server stored rather than the fragment's copy.
        assertTrue(Host.runUntil(() -> SettingsFragment.settingsModel.getDevice().getSettings().getServerLocation().getValues().get(1).getSelected() == 1, 15000));
        for (SelectableItem option : App.getApiService().getDeviceSettingsSingle().blockingGet().getDevice().getSettings().getServerLocation().getValues()) {
            assertEquals(option.getId() == 2 ? 1 : 0, (int) option.getSelected());
        }
    }

    @Test
    public void theScreenOffDelayChosenIsWrittenInMilliseconds() throws Exception {
        // The person has let the app change system settings.
        Application app = RuntimeEnvironment.getApplication();
        // Sets the write-settings app op to allowed for this process's uid and package on the
        // shadow AppOpsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ListPreference delay = settings().findPreference("screensaver_delay");
        // Picks the entry by its visible label, so the test does not depend on how the value is
        // stored.
        delay.callChangeListener(valueOf(delay, "5 минут"));
        // screen_off_timeout is in milliseconds: 5 × 60 × 1000 = 300000.
        assertEquals(5 * 60 * 1000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
    }

    @Test
    public void theServerErrorChosenForEmulationAnswersTheNextApiCall() throws Exception {
        // test_connection chooses a server failure for the API client to emulate.
        ListPreference emulation = settings().findPreference("test_connection");
        emulation.callChangeListener(valueOf(emulation, "Ошибка 502"));
        try {
            // The API client fails over on a 5xx and reports the status it got.
            IOException failed = assertThrows(IOException.class, () -> NetworkHelper.INSTANCE.getApiService().getItem(101).execute());
            // The message is passed as the assertion text, so a different status shows up in the
            // failure report; startsWith allows any reason phrase after the code.
            assertTrue(failed.getMessage(), failed.getMessage().startsWith("HTTP 502"));
        } finally {
            // failureMode is static and outlives this test, so it is set back to "off" even when
            // an assertion above fails.
            FakeErrorInterceptor.failureMode = "off";
        }
    }

    @Test
    public void clearImagesAndUnlinkAskAboutWhatTheyDo() throws Exception {
        PreferenceFragmentCompat settings = settings();
        // Each click must raise a confirmation dialog. dialog() yields title|message|button, so
        // the prefix checks the title (and, for unlinking, the start of the message) and the
        // suffix checks the confirming button.
        settings.findPreference("clear_images").performClick();
        assertTrue(Host.runUntil(() -> dialog().startsWith("Очистить кэш изображений?|"), 5000));
        assertTrue(dialog().endsWith("|Очистить"));
        // The second dialog becomes the latest one, so dialog() now reports it rather than the
        // first.
        settings.findPreference("unlink_device").performClick();
        assertTrue(Host.runUntil(() -> dialog().startsWith("Отвязать устройство?|Устройство будет отвязано"), 5000));
        assertTrue(dialog().endsWith("|Отвязать"));
    }

    @Test
    public void anUpdateCheckAskedForSaysTheVersionIsTheLatest() throws Exception {
        // Compares the whole joined string, so the title, message and button must all match
        // exactly.
        settings().findPreference("check_version").performClick();
        assertTrue(Host.runUntil(() -> dialog().equals("Сообщение|Установлена последняя версия|OK"), 10000));
    }

    @Test
    public void speedtestShowsTheSpeedMeasuredFromTheTestServer() throws Exception {
        // The "start" extra asks the screen to begin measuring as soon as it opens.
        Activity screen = Host.open(intent(SpeedtestActivity.class).putExtra("start", true));
        ProgressBar progress = screen.findViewById(R.id.speedtest_progress);
        // The next button being enabled is taken as the end of the measurement. Progress must then
        // have moved and the bar be hidden. The result regex accepts a dot or comma as the decimal
        // separator with exactly one digit after it, e.g. "…: 12.3 Мбит.с".
        assertTrue(Host.runUntil(() -> screen.findViewById(R.id.speedtest_next).isEnabled(), 15000));
        assertTrue(progress.getProgress() > 0);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // SpeedUpdater writes "Скорость: <megabits per second> Мбит.с" once 0.3 s of the download have passed.
        assertTrue(Host.text(screen, R.id.speedtest_result).matches(".+: \\d+[.,]\\d Мбит.с"));
    }

    @Test
    public void filterListsTheServersGenresCountriesAndSubtitles() throws Exception {
        // current_type_id is passed as the filter's caller passes it. The lists fill from the
        // server, so the test waits until a known genre, country and subtitle name are all
        // present.
        FilterActivity screen = (FilterActivity) Host.open(intent(FilterActivity.class).putExtra("current_type_id", 0));
        assertTrue(Host.runUntil(() -> screen.genreNames.contains("Драма") && screen.countryNames.contains("США")
                && screen.subtitleNames.contains("Английские"), 15000));
    }

    @Test
    public void searchSendsTheQueryAndShowsTheResults() throws Exception {
        SearchActivity screen = (SearchActivity) Host.open(intent(SearchActivity.class));
        // Types into the field directly and presses the go button, then waits for the matching
        // title among the screen's texts.
        screen.searchInput.setText("ветер");
        screen.findViewById(R.id.search_go).performClick();
        assertTrue(shows(screen, "Северный ветер"));
    }

    @Test
    public void commentsShowTheCachedComments() throws Exception {
        // The Info screen caches an item's comments under its id before it offers them.
        AppCache.getInstance().cache.put(101, new ArrayList<>(App.getApiService().getComments(101).blockingFirst().getComments()));
        // The screen is opened with the same id, 101, that the cache entry was stored under. The
        // comments are copied into a new ArrayList before being cached.
        assertTrue(shows(Host.open(intent(CommentsActivity.class).putExtra("id", 101)), "Красивые съёмки севера."));
    }

    @Test
    public void aGlobalSearchSuggestionOpensItsItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(VideoProvider.class, "watch.kino");
        // The system's part: InfoActivity's searchable, and the intent its search view builds from a suggestion row.
        SearchableInfo searchable = SearchableInfo.getActivityMetaData(app,
                app.getPackageManager().getActivityInfo(new ComponentName(app, InfoActivity.class), PackageManager.GET_META_DATA), 0);
        // A SearchView given InfoActivity's searchable info builds suggestion intents the way the
        // system search UI does.
        SearchView search = new SearchView(app);
        search.setSearchableInfo(searchable);
        // createIntentFromSuggestion is private to the framework. It is reached by reflection so
        // the intent comes from the row's columns exactly as a tap would build it.
        Method fromSuggestion = SearchView.class.getDeclaredMethod("createIntentFromSuggestion", Cursor.class, int.class, String.class);
        fromSuggestion.setAccessible(true);
        // The selection arguments carry the search text. Try-with-resources closes the cursor even
        // when an assertion fails.
        try (Cursor row = app.getContentResolver().query(Uri.parse("content://watch.kino/search_suggest_query"), null, null, new String[]{"ветер"}, null)) {
            // moveToFirst is false when no suggestion matched, which fails the test here.
            assertTrue(row.moveToFirst());
            // KEYCODE_UNKNOWN with a null query is the plain-selection case, as opposed to an
            // action key pressed on the row.
            Intent chosen = (Intent) fromSuggestion.invoke(search, row, KeyEvent.KEYCODE_UNKNOWN, null);
            // The built intent is opened as is, and the info screen it reaches must show the
            // item's title.
            assertTrue(shows(Host.open(chosen), "Северный ветер"));
        }
    }
}
