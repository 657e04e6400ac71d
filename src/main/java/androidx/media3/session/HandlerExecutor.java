/*
 * Routes Executor.execute to the executeTask method of one of six session classes, chosen by
 * caseId, with target cast to that class. The Runnable is passed on unchanged.
 */
package androidx.media3.session;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {

    public final int caseId;

    public final Object target;

    public HandlerExecutor(Object obj, int caseId) {
        this.caseId = caseId;
        this.target = obj;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Ids 0 to 4 are listed explicitly. Any other id, including negative ones, goes to
        // MediaSessionStub, so target must then be a MediaSessionStub or the cast throws.
        switch (this.caseId) {
            case 0:
                MediaControllerHolder.executeTask((MediaControllerHolder) this.target, runnable);
                return;
            case 1:
                MediaLibrarySessionImpl.executeTask((MediaLibrarySessionImpl) this.target, runnable);
                return;
            case 2:
                MediaNotificationManager.executeTask((MediaNotificationManager) this.target, runnable);
                return;
            case 3:
                MediaSessionImpl.executeTask((MediaSessionImpl) this.target, runnable);
                return;
            case 4:
                MediaSessionLegacyStub.executeTask((MediaSessionLegacyStub) this.target, runnable);
                return;
            default:
                MediaSessionStub.executeTask((MediaSessionStub) this.target, runnable);
                return;
        }
    }
}
