/*
 * Defers work on a session inside a MediaSessionService. When run, caseId 0 calls processSession
 * and any other id calls finishSession, both with the stored service and session.
 */
package androidx.media3.session;

public final class ServiceRunnable implements Runnable {

    public final int caseId;

    public final MediaSessionService mediaSessionService;

    public final MediaSession mediaSession;

    /**
     * caseId comes last here, after the service and the session.
     */
    public ServiceRunnable(MediaSessionService mediaSessionService, MediaSession mediaSession, int caseId) {
        this.caseId = caseId;
        this.mediaSessionService = mediaSessionService;
        this.mediaSession = mediaSession;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.caseId) {
            case 0:
                MediaSessionService.processSession(this.mediaSessionService, this.mediaSession);
                return;
            default:
                MediaSessionService.finishSession(this.mediaSessionService, this.mediaSession);
                return;
        }
    }
}
