/*
 * Player fields kept in a ViewModel, which outlives activity recreation on configuration changes,
 * so the values survive it.
 */
package app.session;

import androidx.lifecycle.ViewModel;

import watch.kino.model.ShowState;

/**
 * Keeps the player's show state across configuration changes, and the last reported position so
 * that progress is not reported twice.
 */
public final class SessionHolder extends ViewModel {
    public ShowState showState;
    public long lastPosition;
    public int lastShowId;
}
