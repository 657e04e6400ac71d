/*
 * Captures a legacy controller and one ControllerInfo so a Consumer over MediaController listeners
 * can forward both, with each listener it receives, to one of four static notify methods on
 * MediaControllerImplLegacy.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

// Notifies a controller listener about controller info, the kind selecting the notification.
public final class ControllerListenerConsumer implements Consumer
{
    /**
     * Kinds 0, 1 and 2 pick the first three notify methods; any other value picks the fourth.
     */
    public final int kind;
    public final MediaControllerImplLegacy controller;
    public final MediaControllerImplLegacy.ControllerInfo controllerInfo;
    
    public ControllerListenerConsumer(final MediaControllerImplLegacy controller, final MediaControllerImplLegacy.ControllerInfo controllerInfo, final int kind) {
        this.kind = kind;
        this.controller = controller;
        this.controllerInfo = controllerInfo;
    }
    
    @Override
    public final void accept(final Object o) {
        // The cast is done once before the switch, so a non-listener argument fails with
        // ClassCastException whatever the kind.
        final MediaController.Listener listener = (MediaController.Listener)o;
        switch (this.kind) {
            case 0:
                MediaControllerImplLegacy.notifyFirstControllerListener(this.controller, this.controllerInfo, listener);
                return;
            case 1:
                MediaControllerImplLegacy.notifySecondControllerListener(this.controller, this.controllerInfo, listener);
                return;
            case 2:
                MediaControllerImplLegacy.notifyThirdControllerListener(this.controller, this.controllerInfo, listener);
                return;
            default:
                MediaControllerImplLegacy.notifyFourthControllerListener(this.controller, this.controllerInfo, listener);
                return;
        }
    }
}
