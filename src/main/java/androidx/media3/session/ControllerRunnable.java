/*
 * Defers one session action for a single connected controller. The runnable keeps a
 * MediaSessionImpl and a MediaSession.ControllerInfo and, when run, passes both to a static method
 * chosen by kind. Kind 0 goes to ConnectedControllersManager and all others go to
 * MediaSessionImpl, so the object can be handed to anything that takes a Runnable and run later
 * with the values captured at construction.
 */
package androidx.media3.session;

public final class ControllerRunnable implements Runnable {
    /**
     * Kind 0 selects the manager's handler, and kinds 1 to 8 select the first through eighth
     * MediaSessionImpl tasks. Any other value, such as 9 or 42, selects the ninth.
     */
    public final int kind;
    public final MediaSessionImpl session;
    public final MediaSession.ControllerInfo controllerInfo;

    public ControllerRunnable(final MediaSessionImpl session, final MediaSession.ControllerInfo controllerInfo, final int kind) {
        this.kind = kind;
        this.session = session;
        this.controllerInfo = controllerInfo;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ConnectedControllersManager.handleControllerForSession(this.session, this.controllerInfo);
                return;
            case 1:
                MediaSessionImpl.runFirstControllerTask(this.session, this.controllerInfo);
                return;
            case 2:
                MediaSessionImpl.runSecondControllerTask(this.session, this.controllerInfo);
                return;
            case 3:
                MediaSessionImpl.runThirdControllerTask(this.session, this.controllerInfo);
                return;
            case 4:
                MediaSessionImpl.runFourthControllerTask(this.session, this.controllerInfo);
                return;
            case 5:
                MediaSessionImpl.runFifthControllerTask(this.session, this.controllerInfo);
                return;
            case 6:
                MediaSessionImpl.runSixthControllerTask(this.session, this.controllerInfo);
                return;
            case 7:
                MediaSessionImpl.runSeventhControllerTask(this.session, this.controllerInfo);
                return;
            case 8:
                MediaSessionImpl.runEighthControllerTask(this.session, this.controllerInfo);
                return;
            default:
                MediaSessionImpl.runNinthControllerTask(this.session, this.controllerInfo);
                return;
        }
    }
}
