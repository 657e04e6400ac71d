/*
 * Holds a reference to the legacy player activity and nothing else.
 */
package app.listeners;

import watch.kino.activity.LegacyPlayerActivity;

public final class PlayerHolder {

    public final LegacyPlayerActivity activity;

    public PlayerHolder(LegacyPlayerActivity activity) {
        this.activity = activity;
    }
}
