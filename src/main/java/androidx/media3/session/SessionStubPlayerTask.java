/*
 * Stores a session stub and a media item index so that one object can implement both the
 * controller player task and the media item player task. Each of the two run() overloads switches
 * on kind and passes the index, the player wrapper and the controller, plus the item list in the
 * list overload, to a static MediaSessionStub helper.
 */
package androidx.media3.session;

import java.util.List;

public final class SessionStubPlayerTask implements MediaSessionStub.ControllerPlayerTask, MediaSessionStub.MediaItemPlayerTask {
    public final int kind;
    public final MediaSessionStub stubInstance;
    public final int mediaItemIndex;

    /**
     * The index comes before kind. Both are ints, so swapping them still compiles but selects
     * another helper and index.
     */
    public SessionStubPlayerTask(MediaSessionStub mediaSessionStub, int i, int kind) {
        this.kind = kind;
        this.stubInstance = mediaSessionStub;
        this.mediaItemIndex = i;
    }

    @Override
    public void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        int kind = this.kind;
        int index = this.mediaItemIndex;
        MediaSessionStub mediaSessionStub = this.stubInstance;
        // Kind 0 calls applyIndexToPlayer. Every other value, including the list kinds 1 and 2,
        // calls updateIndexOnPlayer.
        switch (kind) {
            case 0:
                MediaSessionStub.applyIndexToPlayer(mediaSessionStub, index, playerWrapper, controllerInfo);
                return;
            default:
                MediaSessionStub.updateIndexOnPlayer(mediaSessionStub, index, playerWrapper, controllerInfo);
                return;
        }
    }

    @Override
    public void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo, List list) {
        int kind = this.kind;
        int index = this.mediaItemIndex;
        MediaSessionStub mediaSessionStub = this.stubInstance;
        // Kind 1 inserts and kind 2 replaces. Kind 0 and any other value fall to setItemsAtIndex.
        switch (kind) {
            case 1:
                MediaSessionStub.insertItemsAtIndex(mediaSessionStub, index, playerWrapper, controllerInfo, list);
                return;
            case 2:
                MediaSessionStub.replaceItemsAtIndex(mediaSessionStub, index, playerWrapper, controllerInfo, list);
                return;
            default:
                MediaSessionStub.setItemsAtIndex(mediaSessionStub, index, playerWrapper, controllerInfo, list);
                return;
        }
    }
}
