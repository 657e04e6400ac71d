/*
 * Serves a ListenerSet as both an Event and an IterationFinishedEvent bound to one legacy
 * controller. The single-argument invoke forwards each Player.Listener to onListenerEvent. The
 * two-argument invoke forwards the listener and the FlagSet that ListenerSet supplies to
 * onIterationFinished.
 */
package androidx.media3.session;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class LegacyListenerEvents implements ListenerSet.Event, ListenerSet.IterationFinishedEvent
{
    public final MediaControllerImplLegacy controller;
    
    public LegacyListenerEvents(final MediaControllerImplLegacy controller) {
        this.controller = controller;
    }
    
    @Override
    public void invoke(final Object o) {
        MediaControllerImplLegacy.onListenerEvent(this.controller, (Player.Listener)o);
    }
    
    @Override
    public void invoke(final Object o, final FlagSet flagSet) {
        MediaControllerImplLegacy.onIterationFinished(this.controller, (Player.Listener)o, flagSet);
    }
}
