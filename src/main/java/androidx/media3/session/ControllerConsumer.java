/*
 * Packs a single value and a caseId into one object that can stand in for five callback
 * interfaces. Each interface method casts the value to the type its chosen target expects and
 * forwards it to a static method of MediaSessionStub, MediaControllerStub, MediaSessionImpl or
 * MediaController. The method a caller invokes must match the caseId the object was built with. A
 * mismatched pair casts value to the wrong type and throws ClassCastException.
 */
package androidx.media3.session;

import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Rating;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Consumer;

public final class ControllerConsumer implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask, MediaSessionStub.ControllerPlayerTask, Consumer {

    public final int caseId;

    public final Object value;

    public ControllerConsumer(Object obj, int caseId) {
        this.caseId = caseId;
        this.value = obj;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        // caseId 6 treats value as a Rating. caseId 7 treats it as LibraryParams and casts the
        // session to MediaLibrarySessionImpl. Any other id treats value as a ControllerPlayerTask.
        switch (this.caseId) {
            case 6:
                return MediaSessionStub.applyRating((Rating) this.value, mediaSessionImpl, controllerInfo, i);
            case 7:
                return MediaSessionStub.handleLibraryParams((MediaLibraryService.LibraryParams) this.value, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.runControllerPlayerTask((MediaSessionStub.ControllerPlayerTask) this.value, mediaSessionImpl, controllerInfo, i);
        }
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // Only 0 selects the ConnectionState path. Every other id expects value to be a
        // SessionPositionInfo.
        switch (this.caseId) {
            case 0:
                MediaControllerStub.deliverConnectionState((ConnectionState) this.value, mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.deliverPositionInfo((SessionPositionInfo) this.value, mediaControllerImplBase);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionStub.ControllerPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        // Ignores caseId, so value must be a Consumer whenever this method is called.
        MediaSessionStub.acceptPlayer((Consumer) this.value, playerWrapper, controllerInfo);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // Ids 2, 3 and 4 pick session state, DeviceInfo and Tracks. Anything else is cast to
        // VideoSize.
        switch (this.caseId) {
            case 2:
                MediaSessionImpl.sendSessionState((MediaSessionImpl) this.value, controllerCb, i);
                return;
            case 3:
                MediaSessionImpl.PlayerListener.sendDeviceInfo((DeviceInfo) this.value, controllerCb, i);
                return;
            case 4:
                MediaSessionImpl.PlayerListener.sendTracks((Tracks) this.value, controllerCb, i);
                return;
            default:
                MediaSessionImpl.PlayerListener.sendVideoSize((VideoSize) this.value, controllerCb, i);
                return;
        }
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // Also ignores caseId. Here value is the MediaController and the argument is the listener
        // to notify.
        MediaController.notifyListener((MediaController.Listener) obj, (MediaController) this.value);
    }
}
