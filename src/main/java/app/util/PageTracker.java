/*
 * Plain mutable holder for the grid's paging state. It has no logic, so callers read and update
 * the public fields directly and must keep them consistent themselves.
 */
package app.util;

import java.util.HashSet;
import java.util.List;

import app.listeners.RootNavigator;

/**
 * Paging buffer of the catalogue grid: the last page loaded, the page count, which pages and item
 * ids were seen, the items shown, and the navigators that load further pages.
 */
public final class PageTracker {
    public int page;
    public int offset;
    public int pageCount;
    /**
     * Raw sets: element types are not enforced, so readers cast.
     */
    public HashSet loadedPages;
    public HashSet seenIds;
    public java.util.ArrayList items;
    public List lastItems;
    public RootNavigator navigator;
    public RootNavigator pageLoader;
}
