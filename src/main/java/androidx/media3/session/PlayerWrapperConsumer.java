/*
 * Wraps one int code together with a kind so that the same object can serve as a PlayerWrapper
 * consumer, a per-controller task, a ListenerSet event and a notification-id provider. accept()
 * and run() choose a helper by kind. invoke() and getNotificationId() ignore kind and use only
 * code.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerWrapperConsumer implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask, Consumer, DefaultMediaNotificationProvider.NotificationIdProvider {
    public final int kind;
    public final int code;

    /**
     * The code is the first argument and the kind the second. This is the reverse of the order in
     * which they are assigned.
     */
    public PlayerWrapperConsumer(int code, int kind) {
        this.kind = kind;
        this.code = code;
    }

    @Override
    public void accept(Object playerWrapper) {
        int kind = this.kind;
        int code = this.code;
        // Kinds 4, 5 and 6 each have a helper. Every other kind, including 1 through 3, goes to
        // sendValueToPlayer.
        switch (kind) {
            case 4:
                MediaSessionStub.applyValueToPlayer(code, (PlayerWrapper) playerWrapper);
                return;
            case 5:
                MediaSessionStub.setValueOnPlayer(code, (PlayerWrapper) playerWrapper);
                return;
            case 6:
                MediaSessionStub.updatePlayerValue(code, (PlayerWrapper) playerWrapper);
                return;
            default:
                MediaSessionStub.sendValueToPlayer(code, (PlayerWrapper) playerWrapper);
                return;
        }
    }

    @Override
    public int getNotificationId(MediaSession mediaSession) {
        return DefaultMediaNotificationProvider.Builder.resolveNotificationId(this.code, mediaSession);
    }

    @Override
    public void invoke(Object listener) {
        MediaControllerImplBase.notifyValueToListener(this.code, (Player.Listener) listener);
    }

    @Override
    public void run(MediaSession.ControllerCb controllerCb, int i) {
        int code = this.code;
        // Kinds 1 and 2 each have a helper. Every other value, including 4 through 6, uses
        // dispatchValueToController.
        switch (this.kind) {
            case 1:
                MediaSessionImpl.PlayerListener.sendValueToController(code, controllerCb, i);
                return;
            case 2:
                MediaSessionImpl.PlayerListener.notifyValueToController(code, controllerCb, i);
                return;
            default:
                MediaSessionImpl.PlayerListener.dispatchValueToController(code, controllerCb, i);
                return;
        }
    }
}
