/*
 * Wraps one ControllerInfo so a ListenerSet can deliver it to each registered Player.Listener.
 * invoke casts the listener and hands it, with the stored info, to one of thirteen static notify
 * methods on MediaControllerImplLegacy. The event keeps no other state and invoke changes none, so
 * one instance can serve every listener in an iteration.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

// Notifies a player listener about controller info, the kind selecting the notification.
public final class ControllerInfoListenerEvent implements ListenerSet.Event {
    /**
     * Kinds 0 to 11 map one to one onto the first through twelfth notify methods. Every other
     * value, such as 12 or -1, reaches the thirteenth, so an unknown kind is not rejected but runs
     * that method.
     */
    public final int kind;
    /**
     * Passed unchanged to whichever notify method runs; being final, every listener in one
     * iteration sees the same info object.
     */
    public final MediaControllerImplLegacy.ControllerInfo controllerInfo;

    public ControllerInfoListenerEvent(final MediaControllerImplLegacy.ControllerInfo controllerInfo, final int kind) {
        this.kind = kind;
        this.controllerInfo = controllerInfo;
    }

    @Override
    public final void invoke(final Object o) {
        switch (this.kind) {
            case 0:
                MediaControllerImplLegacy.notifyFirstInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 1:
                MediaControllerImplLegacy.notifySecondInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 2:
                MediaControllerImplLegacy.notifyThirdInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 3:
                MediaControllerImplLegacy.notifyFourthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 4:
                MediaControllerImplLegacy.notifyFifthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 5:
                MediaControllerImplLegacy.notifySixthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 6:
                MediaControllerImplLegacy.notifySeventhInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 7:
                MediaControllerImplLegacy.notifyEighthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 8:
                MediaControllerImplLegacy.notifyNinthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 9:
                MediaControllerImplLegacy.notifyTenthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 10:
                MediaControllerImplLegacy.notifyEleventhInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            case 11:
                MediaControllerImplLegacy.notifyTwelfthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
            default:
                MediaControllerImplLegacy.notifyThirteenthInfoChange(this.controllerInfo, (Player.Listener)o);
                break;
        }
    }
}
