/*
 * Builds PlaybackSettings under Robolectric and reads its speedSteps map, which is keyed by menu
 * item id. The test checks the number of speeds, two sample rates, and that the item checked at
 * first maps to 1.0.
 */
package app.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import watch.kino.R;

/** The speed menu offers 0.25x to 2x; normal speed is checked at first. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSettingsTest {

    @Test
    public void speedMenuItemsMapToRates() {
        PlaybackSettings settings = new PlaybackSettings();
        assertEquals(8, settings.speedSteps.size());
        assertEquals(0.25f, settings.speedSteps.get(R.id.speed025), 0f);
        assertEquals(1.75f, settings.speedSteps.get(R.id.speed175), 0f);
        // speedMenuItemId holds the checked item right after construction, so its rate must be
        // normal speed.
        assertEquals(1.0f, settings.speedSteps.get(settings.speedMenuItemId), 0f);
    }
}
