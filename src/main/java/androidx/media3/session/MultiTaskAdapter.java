/*
 * Holds two values and a caseId and implements seven callback interfaces at once, so one class can
 * be passed wherever the session code needs a future step, a listener notification, a remote call
 * or a task. Each interface method casts first and second to the types of its chosen static target
 * and adds the call's own argument. Some methods switch on caseId and others ignore it. Because
 * every field is an Object, pairing a method with a caseId built for another path only shows up as
 * a ClassCastException at call time.
 */
package androidx.media3.session;

import android.app.PendingIntent;
import android.view.Surface;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

public final class MultiTaskAdapter implements AsyncFunction, MediaControllerImplBase.RemoteSessionTask, Consumer, MediaControllerStub.ControllerTask, ListenerSet.Event, MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {

    public final int caseId;

    public final Object first;

    public final Object second;

    /**
     * General constructor: first and second are stored as given. The String-and-Rating case uses
     * the dedicated constructor below, which stores its arguments the other way round.
     */
    public MultiTaskAdapter(Object obj, Object obj2, int caseId) {
        this.caseId = caseId;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Not an interface method, and it ignores caseId. It treats first as the service listener and
     * second as the session, and returns whatever future handleSession yields.
     */
    public ListenableFuture createSessionFuture() {
        return MediaSessionService.MediaSessionListener.handleSession((MediaSessionService.MediaSessionListener) this.first, (MediaSession) this.second);
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        // Ignores caseId. The resolved ConnectionResult is chained into
        // MediaSessionImpl.handleConnectionResult for the stored session and controller.
        return MediaSessionImpl.handleConnectionResult((MediaSessionImpl) this.first, (MediaSession.ControllerInfo) this.second, (MediaSession.ConnectionResult) obj);
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // Ids 0, 1, 8, 9 and 11 notify browser or controller listeners. Ids 17 and 18, and the
        // default, act on the PlayerWrapper passed in, with first being the MediaSessionStub.
        // Unlisted ids such as 2 fall through to applySurface, so second must then be a Surface.
        switch (this.caseId) {
            case 0:
                MediaBrowserImplLegacy$2.notifyWithId((MediaBrowserImplLegacy$2) this.first, (String) this.second, (MediaBrowser.Listener) obj);
                return;
            case 1:
                MediaControllerImplBase.notifySessionCommands((MediaControllerImplBase) this.first, (SessionCommands) this.second, (MediaController.Listener) obj);
                return;
            case 8:
                MediaControllerImplBase.notifyPendingIntent((MediaControllerImplBase) this.first, (PendingIntent) this.second, (MediaController.Listener) obj);
                return;
            case 9:
                MediaControllerImplBase.notifySessionError((MediaControllerImplBase) this.first, (SessionError) this.second, (MediaController.Listener) obj);
                return;
            case 11:
                MediaControllerImplLegacy.notifyLegacyPlayerInfo((MediaControllerImplLegacy) this.first, (MediaControllerImplLegacy.LegacyPlayerInfo) this.second, (MediaController.Listener) obj);
                return;
            case 17:
                MediaSessionStub.applyTrackSelectionParameters((MediaSessionStub) this.first, (TrackSelectionParameters) this.second, (PlayerWrapper) obj);
                return;
            case 18:
                MediaSessionStub.applyForController((MediaSessionStub) this.first, (MediaSession.ControllerInfo) this.second, (PlayerWrapper) obj);
                return;
            default:
                MediaSessionStub.applySurface((MediaSessionStub) this.first, (Surface) this.second, (PlayerWrapper) obj);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // Id 7 pairs a MediaItem with an Integer. Any other id reads first as a legacy
        // ControllerInfo.
        switch (this.caseId) {
            case 7:
                MediaControllerImplBase.notifyMediaItem((MediaItem) this.first, (Integer) this.second, (Player.Listener) obj);
                return;
            default:
                MediaControllerImplLegacy.notifyControllerInfo((MediaControllerImplLegacy.ControllerInfo) this.first, (Integer) this.second, (Player.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // Ignores caseId. first must be a PlayerInfo and second its BundlingExclusions.
        MediaControllerStub.deliverPlayerInfo((PlayerInfo) this.first, (PlayerInfo.BundlingExclusions) this.second, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        // Ids 2 to 5 send track selection parameters, a rating, playback parameters or a surface.
        // Every other id, not only 6, sends MediaMetadata.
        switch (this.caseId) {
            case 2:
                MediaControllerImplBase.sendTrackSelectionParameters((MediaControllerImplBase) this.first, (TrackSelectionParameters) this.second, iMediaSession, i);
                return;
            case 3:
                MediaControllerImplBase.sendRating((MediaControllerImplBase) this.first, (Rating) this.second, iMediaSession, i);
                return;
            case 4:
                MediaControllerImplBase.sendPlaybackParameters((MediaControllerImplBase) this.first, (PlaybackParameters) this.second, iMediaSession, i);
                return;
            case 5:
                MediaControllerImplBase.sendSurface((MediaControllerImplBase) this.first, (Surface) this.second, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.sendMediaMetadata((MediaControllerImplBase) this.first, (MediaMetadata) this.second, iMediaSession, i);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // Both fields are PlayerWrapper values and keep their order when passed on; caseId is not
        // read.
        MediaSessionImpl.notifyPlayerChanged((PlayerWrapper) this.first, (PlayerWrapper) this.second, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        // Id 16 and the default wrap a SessionTask held in first around a player task held in
        // second. Id 19 reads the fields the other way round, taking the String from second and
        // the Rating from first, which matches the dedicated constructor.
        switch (this.caseId) {
            case 16:
                return MediaSessionStub.runMediaItemTask((MediaSessionStub.SessionTask) this.first, (MediaSessionStub.MediaItemPlayerTask) this.second, mediaSessionImpl, controllerInfo, i);
            case 19:
                return MediaSessionStub.applyRatingWithId((String) this.second, (Rating) this.first, mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.runStartPositionTask((MediaSessionStub.SessionTask) this.first, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) this.second, mediaSessionImpl, controllerInfo, i);
        }
    }

    /**
     * Fixes caseId at 19 and puts the Rating in first and the String in second. This is the layout
     * that case 19 of the SessionTask run expects.
     */
    public MultiTaskAdapter(String str, Rating rating) {
        this.caseId = 19;
        this.second = str;
        this.first = rating;
    }
}
