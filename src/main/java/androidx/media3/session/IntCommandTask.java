/*
 * Carries an int and a SessionResultCallback to a controller. run passes both, together with the
 * controller, to one of two MediaControllerStub methods picked by caseId.
 */
package androidx.media3.session;

import callbacks.SessionResultCallback;

public final class IntCommandTask implements MediaControllerStub.ControllerTask {

    public final int caseId;

    public final SessionResultCallback sessionResultCallback;

    public final int value;

    /**
     * Parameter order differs from field assignment order: value comes first, then caseId. Because
     * both are ints, callers that swap them get no compile error.
     */
    public IntCommandTask(int value, int caseId, SessionResultCallback sessionResultCallback) {
        this.caseId = caseId;
        this.value = value;
        this.sessionResultCallback = sessionResultCallback;
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        switch (this.caseId) {
            case 0:
                MediaControllerStub.deliverResult(this.value, this.sessionResultCallback, mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.forwardResult(this.value, this.sessionResultCallback, mediaControllerImplBase);
                return;
        }
    }
}
