/*
 * Mutable screen state. kind is fixed at construction, and the other fields start at their
 * defaults (0, null, false) until the screen sets them.
 */
package content;

/**
 * What the info screen shows: the item id, the item once fetched, and whether its artwork has
 * been loaded.
 */
public final class ContentState {
    public final int kind;
    public int id;
    public Object item;
    public boolean fetched;
    public boolean artworkLoaded;

    public ContentState(int kind) {
        this.kind = kind;
    }

    /** The id an intent names; the placeholder item takes it, which the info screen loads. */
    public void setId(int id) {
        this.id = id;
        // Only a MediaItem3 item is updated. With null or any other type, only id changes.
        if (item instanceof watch.kino.model.MediaItem3) {
            ((watch.kino.model.MediaItem3) item).setId(id);
        }
    }
}
