/*
 * An immutable clip record. A null title becomes an empty string, so title is never null, while
 * altId may be.
 */
package feed;

/**
 * One screensaver clip: its stream URI (id), an optional second URI of the same clip (altId) and
 * the title shown over it.
 */
public final class FeedItem {
    public final String id;
    public final String altId;
    public final String title;

    public FeedItem(String id, String altId, String title) {
        this.id = id;
        this.altId = altId;
        this.title = title == null ? "" : title;
    }
}
