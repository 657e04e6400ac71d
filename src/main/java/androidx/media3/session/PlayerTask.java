/*
 * Binds a MediaSessionStub and two ints so the same pair can be applied to a player in three
 * forms. It can act as a Consumer of a PlayerWrapper, as a ControllerPlayerTask that also receives
 * the controller, or as a MediaItemPlayerTask that also receives a list of items.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

import java.util.List;

public final class PlayerTask implements MediaSessionStub.ControllerPlayerTask, MediaSessionStub.MediaItemPlayerTask, Consumer {

    public final MediaSessionStub stub;

    public final int first;

    public final int second;

    /**
     * Every method passes first and second on in this order, and none switches on a case.
     */
    public PlayerTask(MediaSessionStub mediaSessionStub, int first, int second) {
        this.stub = mediaSessionStub;
        this.first = first;
        this.second = second;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        MediaSessionStub.applyRange(this.stub, this.first, this.second, (PlayerWrapper) obj);
    }

    @Override // androidx.media3.session.MediaSessionStub.ControllerPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        MediaSessionStub.runRangeTask(this.stub, this.first, this.second, playerWrapper, controllerInfo);
    }

    @Override // androidx.media3.session.MediaSessionStub.MediaItemPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo, List list) {
        MediaSessionStub.runRangeItemsTask(this.stub, this.first, this.second, playerWrapper, controllerInfo, list);
    }
}
