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

    public void setId(int id) {
        this.id = id;
    }
}
