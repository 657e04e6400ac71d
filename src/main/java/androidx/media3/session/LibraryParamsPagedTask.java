/*
 * Session task for paged library requests. A media id, page, page size and LibraryParams are
 * captured up front. run passes them, together with the library session, controller and sequence
 * number, to one of two static helpers: kind 0 or the default.
 */
package androidx.media3.session;

public final class LibraryParamsPagedTask implements MediaSessionStub.SessionTask {
    public final int kind;
    public final String mediaId;
    public final int page;
    public final int pageSize;
    public final MediaLibraryService.LibraryParams params;

    public LibraryParamsPagedTask(String str, int i, int i2, MediaLibraryService.LibraryParams libraryParams, int i3) {
        this.kind = i3;
        this.mediaId = str;
        this.page = i;
        this.pageSize = i2;
        this.params = libraryParams;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl sessionImpl, MediaSession.ControllerInfo controller, int sequenceNumber) {
        switch (this.kind) {
            case 0:
                // The session is cast to MediaLibrarySessionImpl, so this task needs a library
                // session; passing a plain session throws ClassCastException.
                return MediaSessionStub.runPagedLibraryTaskKind0(this.mediaId, this.page, this.pageSize, this.params, (MediaLibrarySessionImpl) sessionImpl, controller, sequenceNumber);
            default:
                return MediaSessionStub.runPagedLibraryTaskDefaultKind(this.mediaId, this.page, this.pageSize, this.params, (MediaLibrarySessionImpl) sessionImpl, controller, sequenceNumber);
        }
    }
}
