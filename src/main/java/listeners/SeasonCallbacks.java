/*
 * Implemented by the episode screen and called by ClickAction and LongClickAction.
 */
package listeners;

import watch.kino.model.Season;

/**
 * What the season tabs of the episode screen report: a click picks the season, a long click
 * offers to mark it watched or unwatched.
 */
public interface SeasonCallbacks {
    void onSeasonClick(Season season);

    /**
     * Returns whether the long click was consumed, which is passed back as the
     * View.OnLongClickListener result.
     */
    boolean onSeasonLongClick(Season season);
}
