/*
 * Holds nothing but a kind code, yet one object serves seven callback interfaces: listener events,
 * controller tasks, per-controller updates, PlayerWrapper actions, two media item setters and a
 * notification id provider. Each interface method branches on kind on its own, so the same kind
 * can mean different actions on different paths. Unmatched kinds take each path's default, and
 * some methods ignore kind entirely.
 */
package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

import java.util.List;

public final class SessionCommandTask implements ListenerSet.Event, MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, Consumer, MediaSessionStub.MediaItemsWithStartPositionPlayerTask, MediaSessionStub.MediaItemPlayerTask, DefaultMediaNotificationProvider.NotificationIdProvider {
    public final int kind;

    public SessionCommandTask(int i) {
        this.kind = i;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        // Only kind 0 has its own listener helper; all other kinds use the default.
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.notifyListenerEventKind0((Player.Listener) listener);
                return;
            default:
                MediaControllerImplBase.notifyListenerEventDefaultKind((Player.Listener) listener);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase baseImpl) {
        // Kind 2 calls onRenderedFirstFrame on the controller directly, and any other kind goes
        // through the stub helper.
        switch (this.kind) {
            case 2:
                baseImpl.onRenderedFirstFrame();
                return;
            default:
                MediaControllerStub.applyToController(baseImpl);
                return;
        }
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object playerWrapper) {
        PlayerWrapper playerWrapper2 = (PlayerWrapper) playerWrapper;
        // The default label sits among the cases, but Java still matches every listed kind first.
        // Kinds 5, 7 to 17, 20 and 21 have their own actions, while 6, 18, 19 and any other value
        // call prepare.
        switch (this.kind) {
            case 5:
                playerWrapper2.clearMediaItems();
                return;
            default:
                playerWrapper2.prepare();
                return;
            case 7:
                playerWrapper2.mute();
                return;
            case 8:
                playerWrapper2.pause();
                return;
            case 9:
                playerWrapper2.seekToNextMediaItem();
                return;
            case 10:
                MediaSessionStub.applyToPlayerKind10(playerWrapper2);
                return;
            case 11:
                playerWrapper2.seekBack();
                return;
            case 12:
                playerWrapper2.seekToPrevious();
                return;
            case 13:
                playerWrapper2.seekToPreviousMediaItem();
                return;
            case 14:
                MediaSessionStub.applyToPlayerKind14(playerWrapper2);
                return;
            case 15:
                playerWrapper2.seekForward();
                return;
            case 16:
                playerWrapper2.seekToNext();
                return;
            case 17:
                MediaSessionStub.applyToPlayerKind17(playerWrapper2);
                return;
            case 20:
                playerWrapper2.stop();
                return;
            case 21:
                playerWrapper2.unmute();
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionStub.MediaItemsWithStartPositionPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition) {
        // Ignores kind; the items, start index and position are applied to the player in one call.
        MediaUtils.setMediaItemsWithStartIndexAndPosition(playerWrapper, mediaItemsWithStartPosition);
    }

    @Override // androidx.media3.session.MediaSessionStub.MediaItemPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controller, List list) {
        // Kind 18 has its own handler; other kinds take the default one with the same player,
        // controller and list.
        switch (this.kind) {
            case 18:
                MediaSessionStub.applyMediaItemsKind18(playerWrapper, controller, list);
                return;
            default:
                MediaSessionStub.applyMediaItemsDefaultKind(playerWrapper, controller, list);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controller, int sequenceNumber) throws RemoteException {
        // Ignores kind and forwards only the sequence number to the controller callback; a
        // RemoteException from the callback propagates to the caller.
        controller.onRenderedFirstFrame(sequenceNumber);
    }

    @Override // androidx.media3.session.DefaultMediaNotificationProvider.NotificationIdProvider
    public final int getNotificationId(MediaSession mediaSession) {
        // For the notification id, kind 23 asks the provider's helper and any other kind the
        // Builder's helper.
        switch (this.kind) {
            case 23:
                return DefaultMediaNotificationProvider.providerNotificationId(mediaSession);
            default:
                return DefaultMediaNotificationProvider.Builder.builderNotificationId(mediaSession);
        }
    }
}
