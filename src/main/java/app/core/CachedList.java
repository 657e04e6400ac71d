/*
 * Data holder with public mutable fields and no constructor. time starts at 0 and items at null
 * until they are filled.
 */
package app.core;

import java.util.List;

import watch.kino.model.MediaItem3;

/**
 * A cached item list as stored in isee_recent.json / isee_list_*.json: when it was saved, and the
 * items.
 */
public final class CachedList {

    public long time;
    public List<MediaItem3> items;
}
