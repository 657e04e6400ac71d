package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start path against the stand-in catalogue server: with no key LaunchActivity opens activation,
 * and once the shown code is confirmed the catalogue shows the server's items. Runs once
 * LaunchActivity is in the build; the marker package gives it a sandbox of its own (see Host).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.own_sandbox")
public class LaunchStartTest {

    @Test
    public void activationThenCatalogueWithServerItems() throws Exception {
        assumeTrue(Host.inBuild(Host.LAUNCH));
        Host.server();
        Intent next = Host.next(Host.launch(), 5000);
        assertNotNull(next);
        assertEquals(Host.ACTIVATE, next.getComponent().getClassName());

        Activity activation = Host.open(next);
        assertTrue(Host.confirmShownCode(activation).endsWith("HTTP 200"));
        next = Host.next(activation, 20000);
        assertNotNull(next);
        assertEquals(Host.CATALOGUE, next.getComponent().getClassName());
        Activity catalogue = Host.open(next);
        List<String> titles = Host.serverTitles();
        assertTrue(Host.runUntil(() -> Host.texts(catalogue).stream().anyMatch(titles::contains), 20000));
    }
}
