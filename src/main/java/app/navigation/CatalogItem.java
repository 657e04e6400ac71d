/*
 * Wraps one MediaItem3 so the grid adapter's getItem can return it as a catalogue entry.
 */
package app.navigation;

import watch.kino.model.MediaItem3;

/**
 * One entry of the catalog grid adapter: the item it shows.
 */
public final class CatalogItem {

    public final MediaItem3 video;

    public CatalogItem(MediaItem3 video) {
        this.video = video;
    }
}
