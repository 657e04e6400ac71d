/*
 * A static entry point that only starts the request; the reply goes to the callback passed in.
 */
package images;

import util.PosterLoadCallback;
import watch.kino.App;

/**
 * Fetches one page of the most viewed items of a type ("movie" or "serial") for the poster wall
 * shown behind an empty list.
 */
public final class PosterLoader {
    private PosterLoader() {
    }

    public static void load(String type, PosterLoadCallback callback) {
        // Asks for page 1 sorted by "views-"; enqueue runs the call asynchronously, so this
        // returns at once.
        App.getApiService().getItems(type, "views-", 1).enqueue(callback);
    }
}
