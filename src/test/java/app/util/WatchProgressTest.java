/*
 * Gives getWatchProgress an item that has only an IMDb rating and an id, and expects the rating
 * 7.2 back unchanged.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import watch.kino.model.MediaItem3;

/** Info screen rating row: without a ranking weight the IMDb rating is shown. */
public class WatchProgressTest {

    @Test
    public void fallsBackToImdbRating() {
        MediaItem3 item = new MediaItem3();
        item.setImdbRating(7.2);
        item.setId(5);
        assertEquals(7.2, WatchProgress.getWatchProgress(item), 0.0);
    }
}
