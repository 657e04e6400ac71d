/*
 * Holds three values and a caseId and serves as a Consumer, an AsyncFunction, a ListenerSet.Event
 * and a RemoteSessionTask. Each role forwards the values, cast to the types its static target
 * expects, together with the call's own argument. Legacy browser and controller callbacks notify
 * listeners through accept, MediaSessionStub chains futures through apply, Player.Listener changes
 * go out through invoke, and rating or custom command sends to an IMediaSession go through run. A
 * caseId only has meaning within the method it was built for, because calling another method reads
 * the same fields with other casts.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public final class ControllerTaskAdapter implements AsyncFunction, MediaControllerImplBase.RemoteSessionTask, Consumer, ListenerSet.Event {

    public final int caseId;

    public final Object first;

    public final Object second;

    public final Object third;

    public ControllerTaskAdapter(Object obj, Object obj2, Object obj3, int caseId) {
        this.caseId = caseId;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // Ids 0 and 1 expect a String plus a List or Bundle, with the callback object in first.
        // Any other id is treated as the legacy controller callback case.
        switch (this.caseId) {
            case 0:
                MediaBrowserImplLegacy$2.notifyItems((MediaBrowserImplLegacy$2) this.first, (String) this.second, (List) this.third, (MediaBrowser.Listener) obj);
                return;
            case 1:
                MediaBrowserImplLegacy.SubscribeCallback.notifyWithExtras((MediaBrowserImplLegacy.SubscribeCallback) this.first, (String) this.second, (Bundle) this.third, (MediaBrowser.Listener) obj);
                return;
            default:
                MediaControllerImplLegacy.ControllerCompatCallback.notifyWithExtras((MediaControllerImplLegacy.ControllerCompatCallback) this.first, (String) this.second, (Bundle) this.third, (MediaController.Listener) obj);
                return;
        }
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        // Id 6 chains a MediaItemsWithStartPosition result. Every other id treats the resolved
        // value as a List of items.
        switch (this.caseId) {
            case 6:
                return MediaSessionStub.runWithStartPosition((MediaSessionImpl) this.first, (MediaSession.ControllerInfo) this.second, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) this.third, (MediaSession.MediaItemsWithStartPosition) obj);
            default:
                return MediaSessionStub.runWithMediaItems((MediaSessionImpl) this.first, (MediaSession.ControllerInfo) this.second, (MediaSessionStub.MediaItemPlayerTask) this.third, (List) obj);
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // caseId is not read here. first and second are both ControllerInfo values passed in field
        // order, then third is passed as an Integer.
        MediaControllerImplLegacy.notifyControllerInfoChange((MediaControllerImplLegacy.ControllerInfo) this.first, (MediaControllerImplLegacy.ControllerInfo) this.second, (Integer) this.third, (Player.Listener) obj);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.caseId) {
            case 2:
                MediaControllerImplBase.sendRatingWithId((MediaControllerImplBase) this.first, (String) this.second, (Rating) this.third, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.sendCustomCommand((MediaControllerImplBase) this.first, (SessionCommand) this.second, (Bundle) this.third, iMediaSession, i);
                return;
        }
    }
}
