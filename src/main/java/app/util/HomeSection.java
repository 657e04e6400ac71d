/*
 * Three-way choice of start screen; NONE means no section is opened.
 */
package app.util;

/**
 * Screen an offline start opens: nothing special, the downloads, or the cached recent list.
 */
public enum HomeSection {
    NONE,
    DOWNLOADS,
    RECENT
}
