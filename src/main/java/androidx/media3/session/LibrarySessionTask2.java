/*
 * Session task carrying only a media id. run casts the session to MediaLibrarySessionImpl and
 * forwards the id, controller and sequence number to the kind 0 helper or, for any other kind, the
 * default helper.
 */
package androidx.media3.session;

public final class LibrarySessionTask2 implements MediaSessionStub.SessionTask {
    public final int kind;
    public final String mediaId;

    public LibrarySessionTask2(String str, int i) {
        this.kind = i;
        this.mediaId = str;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl sessionImpl, MediaSession.ControllerInfo controller, int sequenceNumber) {
        switch (this.kind) {
            case 0:
                return MediaSessionStub.runLibraryIdTaskKind0(this.mediaId, (MediaLibrarySessionImpl) sessionImpl, controller, sequenceNumber);
            default:
                return MediaSessionStub.runLibraryIdTaskDefaultKind(this.mediaId, (MediaLibrarySessionImpl) sessionImpl, controller, sequenceNumber);
        }
    }
}
