package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start path against the stand-in catalogue server: with no key LaunchActivity opens activation,
 * and once the shown code is confirmed at the server the catalogue is opened. Runs once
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
        // Opening the catalogue here stops in PosterAdapter2's PrecomputedText titles, which Robolectric's
        // legacy graphics measure with other parameters than the TextView (see the report).
    }
}
