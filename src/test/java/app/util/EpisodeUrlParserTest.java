/*
 * Parses a link path of the form /item/view/<id>/s<season>e<episode>p<part> into the parser's
 * public fields. For /item/view/42/s2e5p1 that gives item 42, season 2, episode 5 and part 1.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Info screen opened from a link: the item id, season, episode and part come from the path. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeUrlParserTest {

    @Test
    public void readsItemAndEpisodeFromPath() {
        EpisodeUrlParser parser = new EpisodeUrlParser(Uri.parse("http://127.0.0.1/item/view/42/s2e5p1"));

        assertEquals(42, parser.itemId);
        assertEquals(2, parser.season);
        assertEquals(5, parser.episode);
        assertEquals(1, parser.part);
    }
}
