/*
 * Plain holder shared by the info screen's helpers. It has no logic of its own: the helpers read
 * and write its fields directly, and most are typed Object, so every reader casts to the type it
 * expects.
 */
package watch.kino.api2;

import java.util.ArrayList;

import app.util.EpisodeUrlParser;
import executor.SequenceGuard;
import io.reactivex.disposables.CompositeDisposable;
import watch.kino.model.ShowState;

/**
 * State of the info screen shared by its helpers: the shown content, the show state, the parsed
 * episode link, request bookkeeping and a few screen flags.
 */
public final class PlaybackSettings {
    /** content.ContentState of the shown item. */
    public Object content;
    /**
     * Final fields fix the container, not its contents: the state, guard, call list and
     * disposables are mutated in place and never swapped.
     */
    public final Object showState = new ShowState();
    /** EpisodeUrlParser of the link that opened the screen. */
    public Object urlParser = new EpisodeUrlParser();
    public final Object requestGuard = new SequenceGuard();
    public final Object pendingCalls = new ArrayList<Object>();
    /**
     * One CompositeDisposable for all subscriptions of the screen, so disposing it ends them
     * together.
     */
    public final Object disposables = new CompositeDisposable();
    public Object votePresenter;
    public String mobileBaseUrl;
    public boolean isTv;
    // Set until the first intent has been handled.
    public boolean awaitingIntent = true;
    public boolean returnToRoot;
    public boolean focusPending;
    public boolean trailerActive;
    // Collections as one "more" button instead of chips, and titles under similar posters.
    public boolean compactLayout;
    /**
     * Starts true, unlike the other flags, which start false.
     */
    public boolean label = true;
}
