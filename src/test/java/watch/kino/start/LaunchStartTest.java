package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start path against the stand-in catalogue server (runs once LaunchActivity is in the build). */
@RunWith(RobolectricTestRunner.class)
public class LaunchStartTest {

    @Before
    public void server() throws Exception {
        assumeTrue(Host.inBuild(Host.LAUNCH));
        Host.server();
    }

    @Test
    public void withoutKeyLaunchOpensActivation() throws Exception {
        Intent next = Host.next(Host.launch(), 5000);
        assertNotNull(next);
        assertEquals(Host.ACTIVATE, next.getComponent().getClassName());
    }

    @Test
    public void confirmedCodeOpensCatalogueWithServerItems() throws Exception {
        Activity activation = Host.open(Host.next(Host.launch(), 5000));
        assertTrue(Host.confirmShownCode(activation).endsWith("HTTP 200"));

        Intent next = Host.next(activation, 20000);
        assertNotNull(next);
        assertEquals(Host.CATALOGUE, next.getComponent().getClassName());
        Activity catalogue = Host.open(next);
        List<String> titles = Host.serverTitles();
        assertTrue(Host.runUntil(() -> Host.texts(catalogue).stream().anyMatch(titles::contains), 20000));
    }
}
