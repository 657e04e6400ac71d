/*
 * Session task carrying a media id and LibraryParams. run casts the session to
 * MediaLibrarySessionImpl and hands everything, with the controller and sequence number, to the
 * kind 0 helper or, for any other kind, the default one.
 */
package androidx.media3.session;

public final class LibraryParamsSessionTask implements MediaSessionStub.SessionTask {
    public final int kind;
    public final String mediaId;
    public final MediaLibraryService.LibraryParams params;

    /**
     * Kind is the middle argument, between the media id and the params.
     */
    public LibraryParamsSessionTask(String str, int i, MediaLibraryService.LibraryParams libraryParams) {
        this.kind = i;
        this.mediaId = str;
        this.params = libraryParams;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl sessionImpl, MediaSession.ControllerInfo controller, int sequenceNumber) {
        switch (this.kind) {
            case 0:
                return MediaSessionStub.runLibraryParamsTaskKind0(this.mediaId, this.params, (MediaLibrarySessionImpl) sessionImpl, controller, sequenceNumber);
            default:
                return MediaSessionStub.runLibraryParamsTaskDefaultKind(this.mediaId, this.params, (MediaLibrarySessionImpl) sessionImpl, controller, sequenceNumber);
        }
    }
}
