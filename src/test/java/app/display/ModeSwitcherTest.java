/*
 * Robolectric tests of ModeSwitcher that drive its handler directly on the test thread. The first
 * checks that a request for the current mode ends with true and frees the handler, and that a
 * request for another id ends with false. The second checks that a preferred mode id reaches the
 * window attributes.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import requests.ModeRequest;

/** Refresh-rate switching: a request succeeds only when the display reports the wanted mode. */
@RunWith(RobolectricTestRunner.class)
public class ModeSwitcherTest {

    @Test
    public void timeoutReportsWhetherTheDisplayReachedTheMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModeSwitcher switcher = new ModeSwitcher(activity);
        DisplayMode current = switcher.getCurrentMode();
        assertNotNull(current);
        AtomicReference<Boolean> result = new AtomicReference<>();

        // The busy flag is set first so the test can see that handling the message clears it.
        switcher.handlerBusy.set(true);
        // The callback is AtomicReference.set, so whatever Boolean the request reports lands in
        // result.
        switcher.handler.pendingRequest = new ModeRequest(switcher, current.modeId, (PlaybackCallback) result::set);
        // handleMessage is called directly, so the message runs at once without waiting on the
        // looper.
        switcher.handler.handleMessage(switcher.handler.obtainMessage(2));
        assertEquals(Boolean.TRUE, result.get());
        assertFalse(switcher.handlerBusy.get());

        // Asks for an id one above the current mode, which the assertion expects to fail.
        switcher.handler.pendingRequest = new ModeRequest(switcher, current.modeId + 1, (PlaybackCallback) result::set);
        switcher.handler.handleMessage(switcher.handler.obtainMessage(2));
        assertEquals(Boolean.FALSE, result.get());
    }

    @Test
    public void preferredModeIsWrittenToTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModeSwitcher switcher = new ModeSwitcher(activity);
        // start comes before setPreferredMode, the order the switcher is used in.
        switcher.start();
        switcher.setPreferredMode(null, 7);
        // The id passed in must appear unchanged in the window's preferredDisplayModeId.
        assertEquals(7, activity.getWindow().getAttributes().preferredDisplayModeId);
    }
}
