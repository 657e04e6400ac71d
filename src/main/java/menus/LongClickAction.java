/*
 * A long-click listener bound to one Season that is fixed at construction.
 */
package menus;

import android.view.View;

import listeners.SeasonCallbacks;
import watch.kino.model.Season;

/**
 * Long click on a season tab: handed to the screen's season callbacks.
 */
public final class LongClickAction implements View.OnLongClickListener {
    public final SeasonCallbacks callbacks;
    public final Season season;
    public final int kind;

    public LongClickAction(SeasonCallbacks callbacks, Season season, int kind) {
        this.callbacks = callbacks;
        this.season = season;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        // The callbacks' result is returned as is, so they decide whether the long click counts as
        // consumed.
        return callbacks.onSeasonLongClick(season);
    }
}
