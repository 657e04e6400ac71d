/*
 * Fills ContentFilter's library with four genres of different types and filters them. Here, kind 1
 * yields the movie genres and kind 6 the music genre. The boolean controls whether repeated titles
 * are dropped.
 */
package watch.kino.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import watch.kino.model.ItemListResponse;
import watch.kino.model.MediaItem2;

/** The genre list of the filter screen keeps the chosen type and drops repeated titles. */
public class ContentFilterTest {

    private static MediaItem2 genre(String title, String type) {
        MediaItem2 item = new MediaItem2();
        item.setTitle(title);
        item.setType(type);
        return item;
    }

    @Test
    public void keepsMovieGenresAndDropsRepeatsOnlyWhenAsked() {
        ContentFilter filter = new ContentFilter();
        filter.library = new ItemListResponse();
        List<MediaItem2> items = new ArrayList<>();
        items.add(genre("Drama", "movie"));
        items.add(genre("Rock", "music"));
        items.add(genre("Drama", "movie"));
        items.add(genre("Docu", "docu"));
        filter.library.setItems(items);

        // The two movie Dramas shrink to one when repeats are dropped and stay two when they are
        // not; Rock and Docu are excluded by type.
        assertEquals(1, filter.filter(1, true).getItems().size());
        assertEquals(2, filter.filter(1, false).getItems().size());
        assertEquals("Rock", filter.filter(6, true).getItems().get(0).getTitle());
    }
}
