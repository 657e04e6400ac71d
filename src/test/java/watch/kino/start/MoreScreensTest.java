package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.SettingsFragment;
import cache.AppCache;
import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.CommentsActivity;
import watch.kino.activity.FilterActivity;
import watch.kino.activity.SearchActivity;
import watch.kino.activity.SettingsActivity;
import watch.kino.activity.SpeedtestActivity;
import watch.kino.model.SelectableItem;

/** Settings, speed test, filter, search and comments, each opened from the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.more_sandbox", shadows = HostPaint.class)
public class MoreScreensTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static boolean shows(Activity screen, String text) {
        return Host.runUntil(() -> Host.texts(screen).stream().anyMatch(t -> t.contains(text)), 15000);
    }

    @Test
    public void settingsSendTheChosenServerToTheApi() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SettingsActivity screen = (SettingsActivity) Host.open(intent(SettingsActivity.class));
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference server = settings.findPreference("server");
        assertTrue(Host.runUntil(server::isEnabled, 15000));
        server.callChangeListener("2");
        assertTrue(Host.runUntil(() -> SettingsFragment.settingsModel.getDevice().getSettings().getServerLocation().getValues().get(1).getSelected() == 1, 15000));
        for (SelectableItem option : App.getApiService().getDeviceSettingsSingle().blockingGet().getDevice().getSettings().getServerLocation().getValues()) {
            assertEquals(option.getId() == 2 ? 1 : 0, (int) option.getSelected());
        }
    }

    @Test
    public void speedtestDownloadsFromTheTestServer() throws Exception {
        Activity screen = Host.open(intent(SpeedtestActivity.class).putExtra("start", true));
        ProgressBar progress = screen.findViewById(R.id.speedtest_progress);
        assertTrue(Host.runUntil(() -> screen.findViewById(R.id.speedtest_next).isEnabled(), 15000));
        assertTrue(progress.getProgress() > 0);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void filterListsTheServersGenresCountriesAndSubtitles() throws Exception {
        FilterActivity screen = (FilterActivity) Host.open(intent(FilterActivity.class).putExtra("current_type_id", 0));
        assertTrue(Host.runUntil(() -> screen.genreNames.contains("Драма") && screen.countryNames.contains("США")
                && screen.subtitleNames.contains("Английские"), 15000));
    }

    @Test
    public void searchSendsTheQueryAndShowsTheResults() throws Exception {
        SearchActivity screen = (SearchActivity) Host.open(intent(SearchActivity.class));
        screen.searchInput.setText("ветер");
        screen.findViewById(R.id.search_go).performClick();
        assertTrue(shows(screen, "Северный ветер"));
    }

    @Test
    public void commentsShowTheCachedComments() throws Exception {
        // The Info screen caches an item's comments under its id before it offers them.
        AppCache.getInstance().cache.put(101, new ArrayList<>(App.getApiService().getComments(101).blockingFirst().getComments()));
        assertTrue(shows(Host.open(intent(CommentsActivity.class).putExtra("id", 101)), "Красивые съёмки севера."));
    }
}
