/*
 * Carries a String, an int and LibraryParams for library change notices. On the session side they
 * go to MediaLibrarySessionImpl.sendLibraryUpdate. On the controller side they go to one of two
 * MediaControllerStub methods.
 */
package androidx.media3.session;

public final class LibraryTask implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {

    public final int caseId;

    public final String str;

    public final MediaLibraryService.LibraryParams libraryParams;

    public final int value;

    public LibraryTask(int value, String str, int caseId, MediaLibraryService.LibraryParams libraryParams) {
        this.caseId = caseId;
        this.str = str;
        this.value = value;
        this.libraryParams = libraryParams;
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // Both branches cast the controller to MediaBrowserImplBase, so this path needs a browser
        // controller. caseId 0 picks notifyBrowserChange, and every other id picks
        // notifyBrowserUpdate.
        switch (this.caseId) {
            case 0:
                MediaControllerStub.notifyBrowserChange(this.str, this.value, this.libraryParams, (MediaBrowserImplBase) mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.notifyBrowserUpdate(this.str, this.value, this.libraryParams, (MediaBrowserImplBase) mediaControllerImplBase);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // caseId is not read on this side, so any value works; the three fields go out in the same
        // order as the controller path uses.
        MediaLibrarySessionImpl.sendLibraryUpdate(this.str, this.value, this.libraryParams, controllerCb, i);
    }
}
