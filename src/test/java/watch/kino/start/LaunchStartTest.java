/*
 * Follows the app's start as a launcher triggers it, against the catalogue server. The first test
 * starts without tokens, confirms the shown activation code at the server and checks that the
 * catalogue then opens and shows a title the server serves. The second signs in first and checks
 * that the start-screen setting chosen in preferences decides which screen the next launch opens.
 */
package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import watch.kino.activity.ISeeActivity;

/**
 * The start path against the stand-in catalogue server: with no key LaunchActivity opens activation,
 * and once the shown code is confirmed at the server the catalogue opens with the server's items. The
 * marker package gives it a sandbox of its own (see Host).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.own_sandbox", shadows = HostPaint.class)
public class LaunchStartTest {

    @Test
    public void activationThenCatalogueWithServerItems() throws Exception {
        // Only the server is started, with no sign-in, so the account holds no tokens and
        // LaunchActivity must send the user to activation.
        Host.server();
        Intent next = Host.next(Host.launch(), 5000);
        assertNotNull(next);
        assertEquals(Host.ACTIVATE, next.getComponent().getClassName());

        Activity activation = Host.open(next);
        // The message ends with HTTP 200 only when the shown code was read and the server accepted
        // it.
        assertTrue(Host.confirmShownCode(activation).endsWith("HTTP 200"));
        // Activation moves on only after its own polling sees the confirmed code, so this waits up
        // to 20 s.
        next = Host.next(activation, 20000);
        assertNotNull(next);
        assertEquals(Host.CATALOGUE, next.getComponent().getClassName());
        Activity catalogue = Host.open(next);
        // Titles are read from the file the server serves, so the check follows whatever data it
        // holds.
        List<String> titles = Host.serverTitles();
        // A poster shows the title's first part ("Russian / Original" gives "Russian").
        assertTrue(Host.runUntil(() -> Host.texts(catalogue).stream().anyMatch(t -> titles.stream().anyMatch(s -> s.startsWith(t + " /") || s.equals(t))), 20000));
    }

    @Test
    public void theStartScreenChosenInSettingsOpensAtTheNextLaunch() throws Exception {
        Host.signIn();
        // The first launch sets the start screen to the library and notes the installed version.
        assertNotNull(Host.next(Host.launch(), 5000));
        // Written after the first launch, since that launch writes its own default; the assertion
        // below shows that "history" selects ISeeActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("start_activity", "history").apply();
        Intent next = Host.next(Host.launch(), 5000);
        assertNotNull(next);
        assertEquals(ISeeActivity.class.getName(), next.getComponent().getClassName());
    }
}
